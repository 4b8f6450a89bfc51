/*
 * Runnable that, when run, reports a track change to a TrackCallback with the zone and the two
 * MediaSourceType values captured at construction, so the call can be scheduled for later.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

class PlaybackCallbackTask implements Runnable {
    final PlayerSingleton player;
    final TrackCallback callback;
    final ZoneId zone;
    final MediaSourceType mediaType;
    /**
     * Delivered as the third argument, after mediaType, in that order.
     */
    final MediaSourceType sourceType;

    PlaybackCallbackTask(PlayerSingleton player, TrackCallback callback, ZoneId zone, MediaSourceType mediaType, MediaSourceType sourceType) {
        this.player = player;
        this.callback = callback;
        this.zone = zone;
        this.mediaType = mediaType;
        this.sourceType = sourceType;
    }

    @Override
    public void run() {
        this.callback.onTrackChanged(this.zone, this.mediaType, this.sourceType);
    }
}
