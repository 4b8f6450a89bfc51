package com.solrovia.playfi.sdk.controller;

/**
 * The PlaybackListener receives the results of playback requests.
 */
public interface PlaybackListener {

    /**
     * Called when the playback request has completed.
     */
    public void onComplete();

    /**
     * Called when the playback request fails for the given zone.
     */
    public void onFailure(String zoneId);

    /**
     * Implementers must provide onUpdate and onChange as well as the two documented callbacks.
     */
    public void onUpdate(String test, String test2);

    public void onChange(String test, String test2);
}
