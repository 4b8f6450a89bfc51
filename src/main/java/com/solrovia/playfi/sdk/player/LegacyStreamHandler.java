package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for stream requests of a streaming service.
 */
@Deprecated
public interface LegacyStreamHandler extends PlayerBase3, TrackUrlResolver {
    /**
     * Called when a device group is selected as the playback target.
     * @param group {@link DeviceGroup} being selected as the playback target
     * @return {@code true} if the selection was handled, or {@code false} otherwise
     */
    boolean onStreamSelected(DeviceGroup group);

    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not 
     * @return {@code true} if the playback was handled by this handler, or {@code false} otherwise
     */
    boolean onStreamHandled(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);

    /**
     * @param zone the ZoneID of the zone being queried
     * @return true if the stream is ready
     */
    boolean isStreamReady(ZoneId zone);
}
