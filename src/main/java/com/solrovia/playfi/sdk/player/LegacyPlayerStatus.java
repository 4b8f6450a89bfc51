package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for playback requests and status of a streaming service.
 */
@Deprecated
public interface LegacyPlayerStatus extends PlayerBase3 {
    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not 
     * @return true if playback was initiated, or false otherwise
     */
    public boolean onStatusUpdated(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

    /**
     * @return true if the media source should be treated as active.
     */
    public boolean isActive();
}
