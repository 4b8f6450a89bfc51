package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

class RefreshTask implements Runnable {

    final NotificationActionReceiver owner;

    RefreshTask(NotificationActionReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.player.markActivity();

        // Stays true for the whole run and is reset at the end; an exception before that leaves it
        // set.
        owner.previousTrackCalled = true;
        ZoneId theCurrentSource = owner.player.currentZone;

        // The result is discarded.
        owner.player.isDeviceReady(theCurrentSource);

        if ((owner.player.isRepeatEnabled(theCurrentSource)||
             owner.player.isPairedStreamingPaused(theCurrentSource)) &&
             owner.player.getPlayableSong(theCurrentSource) != null){
            owner.player.onZonePlayed(theCurrentSource);
        }
        owner.previousTrackCalled = false;
    }
}
