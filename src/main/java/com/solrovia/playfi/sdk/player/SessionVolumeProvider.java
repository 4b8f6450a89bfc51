/*
 * Media-session volume provider bound to a named session. It reads and writes that session's
 * volume through the controller by name and keeps the displayed value in step, clamped to 0 to
 * 100.
 */
package com.solrovia.playfi.sdk.player;

import android.media.VolumeProvider;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SessionVolumeProvider extends VolumeProviderCompat {
    final PlayerSingleton player;
    final PlayFiController controller;
    final String session;

    SessionVolumeProvider(PlayerSingleton player, int volumeControl, int maxVolume, int currentVolume, PlayFiController controller, String session) {
        super(volumeControl, maxVolume, currentVolume);
        this.player = player;
        this.controller = controller;
        this.session = session;
    }

    @Override
    public void onAdjustVolume(int direction) {
        int adjustment;
        boolean adjust;
        // Only -1 and 1 act, stepping by 10; other directions are ignored.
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
            // Unlike the zone provider, the step starts from the controller's stored value; an
            // unknown 255 counts as 0, so raising from unknown gives 10.
            int index = this.controller.getIndexOfName(this.session);

            // 255 means no volume is known
            if (index == 255) {
                index = 0;
            }

            index += adjustment;

            if (index < 0) {
                index = 0;
            } else if (index > 100) {
                index = 100;
            }

            this.controller.setStringInt(this.session, index);

            // Read back so the display follows the controller; 255 again shows as 0.
            index = this.controller.getIndexOfName(this.session);

            if (index == 255) {
                index = 0;
            }

            ((VolumeProvider) getVolumeProvider()).setCurrentVolume(index);
        }
    }

    @Override
    public void onSetVolumeTo(int targetVolume) {
        ((VolumeProvider) getVolumeProvider()).setCurrentVolume(targetVolume);
        // Values set directly are forwarded unclamped.
        this.controller.setStringInt(this.session, targetVolume);
    }
}
