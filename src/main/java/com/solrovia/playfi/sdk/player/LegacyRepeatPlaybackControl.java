package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for playback requests of a streaming service with repeat support.
 */
@Deprecated
public interface LegacyRepeatPlaybackControl extends PlayerBase3 {
    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not
     * @return true if playback was initiated, or false otherwise
     */
    public boolean onPlaybackRequested(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

    /**
     * Takes no zone, so it cannot target a single zone.
     */
    public void onPause();

    /**
     * Takes no zone, like onPause.
     */
    public void onResume();

    /**
     * @return true if the service is currently playing or false otherwise
     */
    public boolean isPlaying();
    
    /**
     * No setter is declared here, so the implementing service owns the mode.
     */
    public RepeatMode getRepeatMode();
}
