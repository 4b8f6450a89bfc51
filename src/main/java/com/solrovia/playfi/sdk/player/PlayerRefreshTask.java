/*
 * Runnable that calls the player's cleanupZone when run, so the call can be scheduled.
 */
package com.solrovia.playfi.sdk.player;

class PlayerRefreshTask implements Runnable {
    final PlayerSingleton player;

    PlayerRefreshTask(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.cleanupZone();
    }
}
