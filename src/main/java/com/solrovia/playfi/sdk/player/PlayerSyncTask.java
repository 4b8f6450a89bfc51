/*
 * Runnable that calls the player's stopRemoteMediaSession when run, so it can be scheduled.
 */
package com.solrovia.playfi.sdk.player;

class PlayerSyncTask implements Runnable {
    final PlayerSingleton player;

    PlayerSyncTask(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.stopRemoteMediaSession();
    }
}
