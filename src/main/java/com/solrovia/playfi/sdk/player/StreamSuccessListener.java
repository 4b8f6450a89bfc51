/*
 * Handles each successful chunk send for a zone. It loads pending album art once, adds the sent
 * byte count to the zone's running total, forwards the count in a raw dispatch, refreshes state
 * and status, and asks the player to seek if the zone reconnected. If the player reports the zone
 * as waiting, it reapplies the zone's stored audio content source and announces an audio update
 * only when that call returns true.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

class StreamSuccessListener implements MediaRecorderGst.OnStreamSuccessListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     */
    StreamSuccessListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onStreamSuccess2(int zone, MediaRecorderGst mp, int bytes_sent) {

        // The flag is cleared after updateAlbumArt, so the art loads on the first successful send
        // after the flag is set, not on every chunk.
        if (player.zoneStates[zone].albumArtPending) {
            player.updateAlbumArt(zone, true);
            player.zoneStates[zone].albumArtPending = false;
        }

        // These logs print the total before this chunk is added.
        SdkLogger.debug("sdk.singleton " + PlayFiController.getInstance().getZoneForIndex(zone), "PlayFiPlayerSingleton - MediaRecorderGst - onStreamSuccess()...  about to send an ACK.. bytes sent == " + bytes_sent + ", totalbytes == " + player.zoneStates[zone].totalBytesSent);
        SdkLogger.debug("sdk.commandsenderreceiver", "PlayFiPlayerSingleton - MediaRecorderGst - onStreamSuccess() (about to send an ack)...  bytes sent == " + bytes_sent + ", totalbytes == " + player.zoneStates[zone].totalBytesSent);
        ZoneId curZone = PlayFiController.getInstance().getZoneForIndex(zone);
        // The total grows with each chunk: sends of 4096 then 2048 bytes give 6144.
        // PreparedListener resets it to 0 when a track is prepared.
        player.zoneStates[zone].totalBytesSent += bytes_sent;
        SdkLogger.debug("sdk.singleton " + PlayFiController.getInstance().getZoneForIndex(zone), "PlayFiPlayerSingleton - MediaRecorderGst - onStreamSuccess()...  about to call helper ");
        PlayFiController.getInstance().dispatchRaw(zone, new Object[]{
                8762399,
                bytes_sent
        });
        SdkLogger.debug("sdk.singleton " + PlayFiController.getInstance().getZoneForIndex(zone), "PlayFiPlayerSingleton - MediaRecorderGst - onStreamSuccess()...  helper just returned ");
        // Refreshes state and status after the dispatch, so they reflect the chunk just counted.
        player.refreshZoneState(false, curZone);
        player.updateZoneStatus(false, curZone);
        player.seekIfReconnected(curZone);

        // Reapplies the stored source rather than a new one, and updateZoneAudio runs only if
        // setAudioContentSource reports success.
        if (player.isWaiting(curZone)) {
            if (player.setAudioContentSource(player.zoneStates[zone].audioContentSource, PlayFiController.getInstance().getZoneForIndex(zone), false))
                player.updateZoneAudio(false, curZone);
        }
    }
}
