package com.solrovia.playfi.sdk.iheartradio;

/**
 * Different Types of Stations.
 */
public enum StationType {
	
	/** A RADIO station. */
	STATION_RADIO,
	 
 /** A COLLECTION station. */
 STATION_COLLECTION,
 
 /** A "MyMusic" station. */
 STATION_MYMUSIC,
 
 /** An Album station. */
 STATION_ALBUM, 
 
 /** A Live station. */
 STATION_LIVE,
 
 /** A Podcast. */
 STATION_PODCAST

}
