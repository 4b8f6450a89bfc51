/*
 * Timer task that, on each tick, starts a tracking ping in the background while custom radio plays
 * on the controller's active zone. It reads the active zone and lastRequestedName fresh on every
 * run, so pings begin only once a tracking name has been stored. The request runs on a new thread,
 * so the timer thread returns at once, and each ping gets its own random cache-buster.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.Random;
import java.util.TimerTask;

class CustomRadioPingTimerTask extends TimerTask {
    final IHeartRadioPlaybackManager controller;
    final PlayerManager player;

    CustomRadioPingTimerTask(IHeartRadioPlaybackManager controller, PlayerManager player) {
        this.controller = controller;
        this.player = player;
    }

    @Override
    public void run() {
        // Ping only while custom radio is active on the zone and tracking was registered
        if (true == player.isPlaying(controller.activeZone) &&
                MediaSourceType.IHEARTRADIO_CUSTOM_RADIO == player.getSourceKind(controller.activeZone) &&
                null != controller.lastRequestedName) {
            long cacheBuster = new Random().nextLong();
            new Thread(new PingTrackingTask(this, cacheBuster)).start();
        }
    }
}
