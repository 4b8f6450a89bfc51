/*
 * Responds to telephony call-state changes for the zones the shared PlayerSingleton tracks. When a
 * call rings or goes off hook, every tracked zone that is streaming is marked pausedByCall and
 * sent a device command. When the call returns to idle, a second command goes to each marked zone
 * that is now paused, and the mark is cleared. Both commands are sent only while
 * isPauseOnPhoneCall() is true. zoneStates is indexed by the controller's zone index for each
 * ZoneId.
 */
package com.solrovia.playfi.sdk.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Phone call state listener
 */

class PhoneCallStateListener extends PhoneStateListener {
    final PlayerSingleton player;

    PhoneCallStateListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any other state value matches no case and changes nothing.
        switch (state) {


            // Ringing followed by off-hook reaches this case twice. A zone that no longer reports
            // isPairedStreaming after the first pass is skipped, and its mark stays set.
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                for (ZoneId zoneId : ZoneId.values()) {
                    if (this.player.isZoneTracked(zoneId)) {
                        int index = PlayFiController.getInstance().getZoneIndex(zoneId);

                        // check if zone was playing and now we want to pause it
                        if (this.player.isPairedStreaming(zoneId)) {
                            if (this.player.isPauseOnPhoneCall()) {
                                this.player.zoneStates[index].pausedByCall = true;
                                this.player.sendDeviceCommand(zoneId);
                            }
                        }
                    }
                }
                break;

            // pausedByCall is cleared on every tracked zone, whether or not it was resumed, so a
            // later return to idle cannot act on a mark left by an earlier call.
            case TelephonyManager.CALL_STATE_IDLE:
                for (ZoneId zoneId : ZoneId.values()) {
                    if (this.player.isZoneTracked(zoneId)) {
                        int index = PlayFiController.getInstance().getZoneIndex(zoneId);

                        // check if zone is paused now and we have paused it before phone call
                        if (this.player.isPairedStreamingPaused(zoneId) && this.player.zoneStates[index].pausedByCall) {
                            if (this.player.isPauseOnPhoneCall()) {
                                this.player.sendDeviceCommand2(zoneId);
                            }
                        }

                        // clear state
                        this.player.zoneStates[index].pausedByCall = false;
                    }
                }
                break;
        }
    }
}
