package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for player requests of a streaming service.
 */
@Deprecated
public interface LegacyPlayerHandler extends PlayerBase3, TrackUrlResolver {

    /**
     * @param zoneId {@link ZoneId} the player is ready for
     */
    void onPlayerReady(ZoneId zoneId);

    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to get player for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not 
     * @return {@code true} if the playback was handled by this handler, or {@code false} otherwise
     */
    boolean onPlayerHandled(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);
}
