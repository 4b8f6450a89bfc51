/*
 * Runnable that, for one zone and under the player's shared lock, decides whether to ask the
 * zone's recorder for its next chunk of data. It finds the zone's slot in player.zoneStates
 * through PlayFiController. It then checks, in order, the remaining byte count, the recorder and
 * error code, the zone's mute state and whether the zone is seekable. Only after all of these does
 * it call streamData.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

class ChunkSender implements Runnable {
    final PlayerSingleton player;
    final ZoneId zone;
    /**
     * When true, the request is served even when the zone reports zero bytes remaining.
     */
    final boolean forceSend;

    ChunkSender(PlayerSingleton player, ZoneId zone, boolean forceSend) {
        this.player = player;
        this.zone = zone;
        this.forceSend = forceSend;
    }

    @Override
    public void run() {
        // The whole check-and-stream sequence holds player.lock, so streamData runs while any
        // other code synchronized on that lock waits.
        synchronized (this.player.lock) {
            final int zoneIndex = PlayFiController.getInstance()
                                                  .getZoneIndex(this.zone);

            // A zero remaining count without forceSend drops the request and only logs it.
            if (this.player.zoneStates[zoneIndex].bytesRemaining == 0 && !this.forceSend) {
                SdkLogger.info("sdk.singleton " + this.zone, "PlayFiPlayerSingleton - in sendNextChunkOfData()...we have entered race condition were TRACK_DATA_REQUEST and _TRACK_CHANGED_COMMAND happened in parallel ignore the request");
            } else {
                if (this.player.zoneStates[zoneIndex].recorder != null && this.player.zoneStates[zoneIndex].errorCode == 0) {
                    // When getMuteState is true for the zone, this returns without streaming or
                    // logging.
                    if (PlayerControllerImpl.getInstance().getMuteState(zoneIndex)) {
                        return;
                    }

                    // Only a non-seekable zone streams here; for a seekable one the log shows
                    // bytesRemaining modulo chunkSize, e.g. 10000 remaining with 4096-byte chunks
                    // logs 1808.
                    if (!this.player.isSeekable(this.zone)) {
                        SdkLogger.info("sdk.singleton " + this.zone, "PlayFiPlayerSingleton - in sendNextChunkOfData()... about to call streamData( " + this.player.zoneStates[zoneIndex].chunkSize + " )...");
                        this.player.zoneStates[zoneIndex].recorder.streamData(zoneIndex, this.player.zoneStates[zoneIndex].chunkSize);
                        SdkLogger.info("sdk.singleton " + this.zone, "PlayFiPlayerSingleton - in sendNextChunkOfData()... streamData() just returned...");

                    } else {
                        SdkLogger.info("sdk.singleton " + this.zone, "PlayFiPlayerSingleton - WTF!!! tried to call streamData() after all data has already been sent!!!!!!!!..... asking to this many bytes: " + (this.player.zoneStates[zoneIndex].bytesRemaining % this.player.zoneStates[zoneIndex].chunkSize));
                    }
                } else {
                    SdkLogger.warning("sdk.singleton " + this.zone, "PlayFiPlayerSingleton -  cant sendNextChunkOfData due to mMediaRecorderGstThread was null &/or there was some error errorcode==" + this.player.zoneStates[zoneIndex].errorCode);
                }
            }
        }
    }
}
