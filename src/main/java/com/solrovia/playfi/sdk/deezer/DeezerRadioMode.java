/*
 * Three radio modes; DeezerFacade.getRadioMode reports the delegate's current one.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerRadioMode{
	DEFAULT_RADIO, ARTIST_RADIO, USER_RADIO
}
