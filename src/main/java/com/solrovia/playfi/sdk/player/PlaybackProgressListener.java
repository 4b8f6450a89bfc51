/*
 * Callback that reports playback position and duration, both in milliseconds, per zone and media
 * source.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface PlaybackProgressListener {
    public void onPositionChanged(ZoneId zoneId, MediaSourceType mediaSource, long positionMs, long durationMs);
}
