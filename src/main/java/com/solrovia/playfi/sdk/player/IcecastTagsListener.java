package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Forwards Icecast stream metadata to the now-playing handler of the reporting zone.
 */
class IcecastTagsListener implements MediaRecorderGst.OnGotIcecastTagsListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /** The zone ID for this listener. */
    final int zoneId;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     * @param zoneId the zone ID for this listener.
     */
    IcecastTagsListener(PlayerSingleton player, int zoneId) {
        this.player = player;
        this.zoneId = zoneId;
    }

    @Override
    public void onGotIcecastTags2(int i, String text, String songspot, String TAID, String TPID, String cartcutid) {
        SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - MediaRecorderGst - onGotIcecastTags()...");
        SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - zoneId- " + zoneId + ", text- " + text + ", songspot- " + songspot + ", TAID- " + TAID + ", TPID-" + TPID + ", cartCutId- " + cartcutid );
        // The zone comes from the callback argument i; the zoneId field only appears in the log
        // line above. Without a handler the tags are dropped after logging.
        if(player.zoneStates[i].nowPlayingHandler != null){
            ZoneId zone = PlayFiController.getInstance().getZoneForIndex(i);
            player.zoneStates[i].nowPlayingHandler.updateNowPlaying(zone, text, songspot, TAID, TPID, cartcutid);
            // The song changed: the zone's now-playing listeners show it.
            player.updateZoneMetadata(true, zone);
        }
    }
}
