package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Posted to the main thread by release(): ends the zone's Deezer session.
 */
class SessionCloserAlt implements Runnable {
    final PlayFiDeezerSingleton owner;

    SessionCloserAlt(PlayFiDeezerSingleton owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PlayerManager.getInstance().clearSession(owner.getSession());
    }
}
