/*
 * Deprecated listener notified of per-zone track changes with two source types.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

@Deprecated
public interface TrackCallback {
    void onTrackChanged(ZoneId zone, MediaSourceType mediaType, MediaSourceType sourceType);
}
