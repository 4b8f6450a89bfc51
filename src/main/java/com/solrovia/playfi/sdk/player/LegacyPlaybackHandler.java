package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * A single callback whose return value tells the caller whether playback was initiated for the
 * zone.
 */
@Deprecated
public interface LegacyPlaybackHandler extends PlayerBase3 {
    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not 
     * @return true if playback was initiated, or false otherwise
     */
    public boolean onPlaybackHandled(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

}
