/*
 * Deprecated contract that adds only a zone-aware startTrack method to PlayerBase3.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

@Deprecated
public interface LegacyPlaybackSink extends PlayerBase3 {

    public boolean startTrack(MediaSourceType trackID, ZoneId zoneID, boolean shouldPlay);
}
