package com.solrovia.playfi.sdk.iheartradio;

/**
 * Enumeration on the Thumbs Rating.
 *
 */
public enum ThumbsRating {
	
	/** The thumbs up. */ THUMBS_UP,
	
	/** The thumbs down. */ THUMBS_DOWN,
	
	/** reset. */ RESET
}
