package com.solrovia.playfi.sdk.iheartradio;

/**
 * A Step on a PlayList.
 */
public enum PlaylistStep {
	
	/** The PlayList details step. */
	PLAYLISTDETAILS,
	 
 /** The song start step. */
 SONG2START
}
