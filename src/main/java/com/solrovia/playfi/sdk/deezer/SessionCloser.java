package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Posted to the main thread by stop(): stops Deezer playback on the zone.
 */
class SessionCloser implements Runnable {
    final PlayFiDeezerSingleton owner;

    SessionCloser(PlayFiDeezerSingleton owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PlayerManager.getInstance().stop(owner.getSession());
    }
}
