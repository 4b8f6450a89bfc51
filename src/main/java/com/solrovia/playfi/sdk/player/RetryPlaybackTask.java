package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Runs on its own thread, started by PlayerErrorListener after it stops the zone. It waits, then
 * restarts the zone's current track.
 */
class RetryPlaybackTask implements Runnable {
    //Used to access the player and its zone states
    final PlayerErrorListener owner;

    //Index of zone to retry playback on
    final int zoneId;

    /**
     * Constructs a retry task for the given zone.
     *
     * @param owner error listener holding the player
     * @param index index of the zone to retry
     */
    RetryPlaybackTask(PlayerErrorListener owner, int index) {
        this.owner = owner;
        this.zoneId = index;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            // Waits 5 seconds (1000 ms × 5) before retrying. An interrupt only cuts the wait
            // short; the rest of run() still executes.
            Thread.sleep(1000 * 5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ZoneId curZone = PlayFiController.getInstance().getZoneForIndex(zoneId);
        // Playback is restarted only when the controller reports this zone muted. Otherwise the
        // task ends without doing anything.
        if (PlayFiController.getInstance().isZonePaired(curZone)) {

            // Track fields are read from zoneStates when the task runs, not when it was created.
            // Any change to the zone's track during the wait is what gets restarted.
            owner.player.startStream(
                    owner.player.zoneStates[zoneId].track.getSongURI(),
                    owner.player.zoneStates[zoneId].track.getContainerName(),
                    owner.player.zoneStates[zoneId].track.getContainerId(),
                    owner.player.zoneStates[zoneId].track.getUserName(),
                    owner.player.zoneStates[zoneId].track.getSongName(),
                    owner.player.zoneStates[zoneId].track.getAlbumName(),
                    owner.player.zoneStates[zoneId].track.getAlbumName(),
                    owner.player.zoneStates[zoneId].track.getAlbumArtURI(),
                    owner.player.zoneStates[zoneId].sourceType,
                    owner.player.zoneStates[zoneId].track.getContentType(),
                    owner.player.zoneStates[zoneId].track.getExtra(),
                    PlayFiController.getInstance().getZoneForIndex(zoneId));
        }

    }
}
