package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for shuffle playback requests of a streaming service.
 */
@Deprecated
public interface LegacyShufflePlaybackControl extends PlayerBase3 {
    /**
     * Called when shuffle playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not
     * @return true if playback was initiated, or false otherwise
     */
    public boolean onShuffleRequested(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

    /**
     * Takes no zone, so it cannot target a single zone.
     */
    public void onStop();

    /**
     * Takes no zone, like onStop.
     */
    public void onSkip();

    /**
     * @return true if the service is currently shuffling or false otherwise
     */
    public boolean isShuffling();

    /**
     * Gets the current repeat mode for this service.
     * @return the current {@link RepeatMode} of this service
     */
    public RepeatMode getRepeatMode();
}
