/*
 * Two-constant enum, TRACK or RADIO, with no fields or methods.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerQueueType {

	TRACK,
	RADIO
}
