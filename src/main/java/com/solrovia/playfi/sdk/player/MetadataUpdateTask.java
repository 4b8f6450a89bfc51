/*
 * Runnable that passes a zone's metadata event and media source type to a PlaybackMetadataListener
 * when run. This lets the notification be queued and delivered apart from where the values were
 * captured.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

class MetadataUpdateTask implements Runnable {
    final PlayerSingleton player;
    final PlaybackMetadataListener callback;
    final ZoneId zone;
    final MediaSourceType mediaType;
    final PlayerEvent metadata;

    MetadataUpdateTask(PlayerSingleton player, PlaybackMetadataListener callback, ZoneId zone, MediaSourceType mediaType, PlayerEvent metadata) {
        this.player = player;
        this.callback = callback;
        this.zone = zone;
        this.mediaType = mediaType;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        this.callback.onMetadataChanged(this.zone, this.mediaType, this.metadata);
    }
}
