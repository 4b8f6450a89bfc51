package com.solrovia.playfi.speaker;

/**
 * When run, asks the zone module's player manager to refresh that module's zone.
 */
class RefreshRunnable implements Runnable {

    final ZoneModule controller;

    RefreshRunnable(ZoneModule controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.playerManager.refresh(controller.zone);
    }
}
