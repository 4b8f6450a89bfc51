/*
 * Posted to the main thread by RestartPlayQueueTask after a successful restart. It registers the
 * zone module for playback status and queue updates on its zone and marks a pending play start.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;

class PlayQueueRestartSuccess implements Runnable {
    final RestartPlayQueueTask owner;

    PlayQueueRestartSuccess(RestartPlayQueueTask restartTask) {
        this.owner = restartTask;
    }

    @Override
    public void run() {
        // Both casts require the fragment to implement the two listener interfaces, otherwise a
        // ClassCastException is thrown.
        owner.fragment.playerManager.addStatusListener((PlaybackMetadataListener) owner.fragment, owner.fragment.zone);
        owner.fragment.playerManager.addQueueListener((AlbumArtListener) owner.fragment, owner.fragment.zone);
        owner.fragment.pendingPlayStart = true;
    }
}
