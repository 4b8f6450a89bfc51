/*
 * Reacts to the engine's prepared callback for a zone. It clears the zone's byte count, playback
 * position and elapsed time, pushes fresh state, status and metadata updates, dispatches a raw
 * marker and syncs item state. All of this runs under player.timerLock, the lock
 * PlayerErrorListener also holds.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class PreparedListener implements MediaRecorderGst.OnPreparedListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     */
    PreparedListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onPrepared2(int zone, MediaRecorderGst mp) {

        SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - in 'onPrepared()'... abouttosetdontsendmorechunksto false");

        synchronized (player.timerLock) {
            // Counters go back to zero before any update is sent, so the state, status and
            // metadata below describe the new track from its start.
            player.zoneStates[zone].totalBytesSent = 0;
            player.resetZonePlayback(PlayFiController.getInstance().getZoneForIndex(zone));
            player.setPlaybackPosition(0L, PlayFiController.getInstance().getZoneForIndex(zone));
            player.zoneStates[zone].elapsedTime = 0;

            SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - in 'onPrepared()'... start() returned... about to send a track_changed command");

            player.refreshZoneState(false, PlayFiController.getInstance().getZoneForIndex(zone));
            player.updateZoneStatus(false, PlayFiController.getInstance().getZoneForIndex(zone));
            player.updateZoneMetadata(false, PlayFiController.getInstance().getZoneForIndex(zone));

            // The raw marker is sent only after the zone's updates, so receivers see reset
            // counters.
            PlayFiController.getInstance().dispatchRaw(zone, new Object[]{3782699});

            // Passes false, whereas CompletionListener passes true for the same zone index.
            PlayerControllerImpl.getInstance().syncItemState(false, zone);

            SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - onPrepared() -  end of synchronized mOnPreparedOnErrorLock");
        }
    }
}
