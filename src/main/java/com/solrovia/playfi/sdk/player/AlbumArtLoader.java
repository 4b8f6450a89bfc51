package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Loads artwork for a zone on whatever thread runs it, then hands the result to the player.
 */
class AlbumArtLoader implements Runnable {

    /** The PlayFi player interacting with this loader. */
    final PlayerSingleton player;

    /** The URL to load. */
    final String url;

    /** The zone associated with this loader. */
    final ZoneId track;

    /**
     * Constructs a new instance with the provided PlayFi player, URL, and zone.
     *
     * @param player PlayFi player interacting with this loader.
     * @param url the URL to load.
     * @param track the zone associated with this loader.
     */
    AlbumArtLoader(PlayerSingleton player, String url, ZoneId track) {
        this.player = player;
        this.url = url;
        this.track = track;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        Bitmap bmap = null;

        // A null URL clears the zone's artwork instead of loading.
        if (url != null) {

            bmap = player.loadBitmap(url);

            // mark played
            if ((player.isPairedStreaming (track) || player.isPairedStreamingPaused (track)) && player.getPlayableSong(track) != null) {
                player.onZonePlayed(track);
            }
            player.updateNotificationArtwork(bmap, url, track);

        } else {
            player.updateNotificationArtwork(null, null, track);
        }
    }
}
