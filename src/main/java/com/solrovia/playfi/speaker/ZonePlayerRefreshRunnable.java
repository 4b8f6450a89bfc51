/*
 * Runnable that has the zone module's player manager dispatch one fixed command for the module's
 * zone.
 */
package com.solrovia.playfi.speaker;

class ZonePlayerRefreshRunnable implements Runnable {

    final ZoneModule controller;

    ZonePlayerRefreshRunnable(ZoneModule controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The zone is read when this runs, not when the runnable is constructed.
        controller.playerManager.dispatchCommand(391807, "fe23ht2207d99r74oif169a5fwz035h634g65q64", controller.zone);
    }
}
