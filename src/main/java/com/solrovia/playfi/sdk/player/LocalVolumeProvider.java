/*
 * Media-session volume provider that maps volume key presses and absolute settings onto the
 * controller's volume for the player's current zone. The displayed volume is kept in the 0 to 100
 * range.
 */
package com.solrovia.playfi.sdk.player;

import android.media.VolumeProvider;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class LocalVolumeProvider extends VolumeProviderCompat {
    final PlayerSingleton player;
    final PlayFiController controller;

    LocalVolumeProvider(PlayerSingleton player, int volumeControl, int maxVolume, int currentVolume, PlayFiController controller) {
        super(volumeControl, maxVolume, currentVolume);
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void onAdjustVolume(int direction) {
        int adjustment;
        boolean adjust;
        // A direction of -1 or 1 steps by 10; any other value, including 0, changes nothing.
        switch (direction) {
            case -1:
                adjust = true;
                adjustment = -10;
                break;
            case 1:
                adjust = true;
                adjustment = 10;
                break;
            default:
                adjust = false;
                adjustment = 0;
                break;
        }

        if (adjust) {
            // The step starts from the value this provider currently displays, not from the
            // controller; getVolumeProvider returns an Object, hence the cast.
            int index = ((VolumeProvider) getVolumeProvider()).getCurrentVolume();

            index += adjustment;

            // Clamp to 0..100, e.g. 95 plus 10 gives 105, which is sent as 100.
            if (index < 0) {
                index = 0;
            } else if (index > 100) {
                index = 100;
            }

            this.controller.setZoneVolumeIndex(index, this.player.currentZone);

            // Reads the level back so the display shows what the controller reports, not the value
            // just requested.
            index = this.controller.getZoneLevel(this.player.currentZone);

            // 255 means no volume is known
            if (index == 255) {
                index = 0;
            }

            ((VolumeProvider) getVolumeProvider()).setCurrentVolume(index);
        }
    }

    @Override
    public void onSetVolumeTo(int targetVolume) {
        ((VolumeProvider) getVolumeProvider()).setCurrentVolume(targetVolume);
        // Values set directly are shown and forwarded as given, without clamping.
        this.controller.setZoneVolumeIndex(targetVolume, this.player.currentZone);
    }
}
