/*
 * Runnable that, when run, calls the player's matchesActiveZone with the payload captured at
 * construction.
 */
package com.solrovia.playfi.sdk.player;

class ZoneUpdateTask implements Runnable {
    final PlayerSingleton player;
    final Object payload;

    ZoneUpdateTask(PlayerSingleton player, Object obj) {
        this.player = player;
        this.payload = obj;
    }

    @Override
    public void run() {
        player.matchesActiveZone(this.payload);
    }
}
