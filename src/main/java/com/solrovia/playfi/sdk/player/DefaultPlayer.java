package com.solrovia.playfi.sdk.player;

/**
 * Default Player for the PlayFi device.
 *
 */
public class DefaultPlayer extends PlayerBase {

    /**
     * Constructs a default player for the PlayFi device.
     *
     */
    public DefaultPlayer() {}


}
