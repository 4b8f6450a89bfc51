package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for playback transport requests of a streaming service.
 */
@Deprecated
public interface LegacyPlaybackTransport extends PlayerBase3 {


    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not
     * @return true if playback was initiated, or false otherwise
     */
    public boolean onTransportRequested(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

    /**
     * Takes no zone, so it cannot target a single zone.
     */
    public void onTransportPause();
    
    /**
     * Takes no zone, like onTransportPause.
     */
    public void onTransportResume();

    /**
     * @return true if the playback transport is active.
     */    
    public boolean isTransportActive();
    
    /**
     * @return the current {@link RepeatMode}
     */    
    public RepeatMode getRepeatMode();
}
