/*
 * Result callback for session results. When a result arrives for the player's current track, it
 * refreshes the displayed volume from the controller's stored value for that UDN. It then
 * registers the player's track callback again.
 */
package com.solrovia.playfi.sdk.player;

import android.media.VolumeProvider;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ResultCallback;

class VolumeUpdateListener implements ResultCallback {
    final PlayerSingleton player;
    final PlayFiController controller;
    final VolumeProviderCompat volumeProvider;
    final PlayFiSession listener;

    VolumeUpdateListener(PlayerSingleton player, PlayFiController controller, VolumeProviderCompat volumeProvider, PlayFiSession listener) {
        this.player = player;
        this.controller = controller;
        this.volumeProvider = volumeProvider;
        this.listener = listener;
    }

    @Override
    public void onResult(String udn, String target) {
        // A null current track, or a result for another UDN, leaves the display unchanged.
        if (this.player.currentTrack != null
                && this.player.currentTrack.getUdn().equals(udn)) {

            int index = this.controller.getIndexOfName(udn);

            if (index == 255) {
                index = 0;
            }

            ((VolumeProvider) this.volumeProvider.getVolumeProvider())
                               .setCurrentVolume(index);
        }

        // Runs on every result, matched or not, re-registering with the same controller, provider
        // and session.
        this.player.registerTrackCallback(this.controller, this.volumeProvider, this.listener);
    }
}
