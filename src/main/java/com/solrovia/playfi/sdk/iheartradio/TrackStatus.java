package com.solrovia.playfi.sdk.iheartradio;

/*Enumeration for track status*/
public enum TrackStatus {
	/** The track status start. */TRACK_STATUS_START,
	/** The track status played 15 */
	TRACK_STATUS_PLAYED_15,
	/** The track status done. */
	TRACK_STATUS_DONE, 
	/** The track status skip. */
	TRACK_STATUS_SKIP,
	/** The track status station change. */
	TRACK_STATUS_STATIONCHANGE, 
	/** The track status replay. */
	TRACK_STATUS_REPLAY
	}
