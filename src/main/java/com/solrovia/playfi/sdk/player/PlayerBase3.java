/*
 * Base playback contract that the other player interfaces shown here extend. It covers reset and
 * release, starting, preparing or queueing a track for a zone, looking up track info, and building
 * a stream URL from a container ID and a service.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface PlayerBase3 {

    public void reset();

    public void release();

    public boolean startPlayback(MediaSourceType trackID, boolean withVisualContent, ZoneId zoneID);

    public PlayerBase prepareTrack(MediaSourceType trackID, boolean withVisualContent, ZoneId zoneID);

    public boolean queueTrack(MediaSourceType trackID, boolean withVisualContent, ZoneId zoneID);

    public PlayerBase getTrackInfo(MediaSourceType trackId, ZoneId zone);

    public String getStreamUrl(String containerID, MediaSourceType service);
}
