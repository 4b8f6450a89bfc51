/*
 * Runnable that delivers a loaded artwork bitmap to an AlbumArtListener when run. It carries the
 * zone, media type and force flag fixed at construction, so the delivery can be scheduled apart
 * from where the bitmap was obtained.
 */
package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.controller.ZoneId;

class ArtworkUpdateTask implements Runnable {
    final PlayerSingleton player;
    final AlbumArtListener callback;
    final ZoneId zone;
    final MediaSourceType mediaType;
    final Bitmap artwork;
    final boolean forceUpdate;

    ArtworkUpdateTask(PlayerSingleton player, AlbumArtListener callback, ZoneId zone, MediaSourceType mediaType, Bitmap artwork, boolean forceUpdate) {
        this.player = player;
        this.callback = callback;
        this.zone = zone;
        this.mediaType = mediaType;
        this.artwork = artwork;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        this.callback.onArtworkLoaded(this.zone, this.mediaType, this.artwork, this.forceUpdate);
    }
}
