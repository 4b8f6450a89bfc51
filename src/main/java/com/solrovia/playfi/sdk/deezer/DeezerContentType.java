package com.solrovia.playfi.sdk.deezer;

/**
 * The type of content this represents
 *
 */
public enum DeezerContentType {

	/**
	 * Ordinals follow declaration order; append new constants to keep existing ones stable.
	 */
	TRACK,
	ALBUM,
	ARTIST,
	PLAYLIST,
	RADIO
}
