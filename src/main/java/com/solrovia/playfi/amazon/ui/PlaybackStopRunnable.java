/*
 * Stops playback on the owner's zone, but only when that zone's source is the service's track or
 * radio type, so other sources keep playing. The zone comes from the owner's controller field.
 */
package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

class PlaybackStopRunnable implements Runnable {

    final PlaybackErrorRetryListener owner;

    PlaybackStopRunnable(final PlaybackErrorRetryListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only act when Amazon content is playing on the zone.
        if ((PlayerManager.getInstance().getSourceKind(owner.controller) == MediaSourceType.AMAZON_TRACK) ||
                (PlayerManager.getInstance().getSourceKind(owner.controller) == MediaSourceType.AMAZON_RADIO)) {
            PlayerManager.getInstance().stop(owner.controller);
        }
    }
}
