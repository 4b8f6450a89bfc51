/*
 * Controller event listener that keeps a media session's displayed volume in step with the
 * player's current zone. It refreshes the value from the controller's zone level when a volume
 * request is sent or the volume is changed manually.
 */
package com.solrovia.playfi.sdk.player;

import android.media.VolumeProvider;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ZoneId;

class VolumeEventListener implements EventListener {
    final PlayerSingleton player;
    final PlayFiController controller;
    final VolumeProviderCompat volumeProvider;

    VolumeEventListener(PlayerSingleton player, PlayFiController controller, VolumeProviderCompat volumeProvider) {
        this.player = player;
        this.controller = controller;
        this.volumeProvider = volumeProvider;
    }

    @Override
    public void onEvent(ControllerEvent event, String name, ZoneId id) {
        // Compared by reference, so an equal but distinct ZoneId instance is ignored, as are
        // events for other zones.
        if (id == this.player.currentZone) {
            switch (event) {
                case VOLUME_REQUEST_SENT:
                case MANUAL_VOLUME_CHANGE:
                    int index = this.controller.getZoneLevel(this.player.currentZone);

                    // A level of 255 is shown as 0; any other level is passed through unclamped.
                    if (index == 255) {
                        index = 0;
                    }

                    ((VolumeProvider) this.volumeProvider.getVolumeProvider())
                                       .setCurrentVolume(index);
                    break;
                default:
                    // Do nothing
            }
        }
    }
}
