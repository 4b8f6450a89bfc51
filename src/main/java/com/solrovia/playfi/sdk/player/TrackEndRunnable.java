package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiSession;

/**
 * Updates the player from a session, or resumes it if the session is not controllable.
 */

class TrackEndRunnable implements Runnable {
    final PlayerSingleton player;
    final PlayFiSession track;

    TrackEndRunnable(PlayerSingleton player, PlayFiSession track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public void run() {
        // A controllable session replaces the player's session. Otherwise the session is not
        // applied, and the player only resumes if needed.
        if (this.track.isControllable()) {
            this.player.updateSession(this.track);
        } else {
            this.player.resumeIfNeeded();
        }
    }
}
