/*
 * Countdown that watches the current zone while it connects. Each tick cancels the timer once the
 * controller knows the zone and the module registry no longer reports CONNECTING for it. If time
 * runs out with the zone still CONNECTING, onFinish stops the zone. It dispatches a player
 * command, pauses and mutes the zone, and pauses the device search when nothing holds it. It then
 * drops the zone's module data, broadcasts a start-panel launch and refreshes the footer.
 */
package com.solrovia.playfi;

import android.content.Intent;
import android.os.CountDownTimer;

import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.speaker.util.ConnectionState;

class StopZoneCountdownTimer extends CountDownTimer {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    StopZoneCountdownTimer(PlayFiAppCompatActivityWithMasterVolume activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // While the controller has no device for the current zone, nothing happens and the timer
        // keeps counting.
        if (activity.controllerSdk.getZoneDevice(activity.controllerSdk.getCurrentZone()) != null) {
            // PlayFi Controller already has the new zone.
            if ((activity.moduleRegistry.getPlaybackMode(ModuleRegistry.describeZone(activity.controllerSdk.getCurrentZone())) != ConnectionState.CONNECTING)) {
                cancel();
            }
        }
    }

    @Override
    public void onFinish() {
        if (activity.controllerSdk.getZoneDevice(activity.controllerSdk.getCurrentZone()) != null) {
            // PlayFi Controller already has the new zone, and StopZoneCountdownTimer has not been cancelled and is finishing.
            if ((activity.moduleRegistry.getPlaybackMode(ModuleRegistry.describeZone(activity.controllerSdk.getCurrentZone())) == ConnectionState.CONNECTING)) {

                {
                    PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", activity.controllerSdk.getCurrentZone()});
                }

                PlayerManager.getInstance().pause(activity.controllerSdk.getCurrentZone());

                activity.controllerSdk.muteZone(activity.controllerSdk.getCurrentZone());
                // A paired-zone count above 0 sets bPairedStill, and getMaxVolume() above 0 sets
                // bAttemptingToPair; either one, or an active zone-manager session, skips the
                // search pause below.
                boolean bPairedStill = (activity.controllerSdk.getNumberOfPairedZones() > 0);
                boolean bAttemptingToPair = (activity.controllerSdk.getMaxVolume() > 0);

                boolean containsControllerSearchBlockingActions = activity.zoneManager.hasActiveSessions();

                Logger.verbose(ModuleRegistry.describeZone(activity.controllerSdk.getCurrentZone()), "stopZone - unpairing zone: "+activity.controllerSdk.getCurrentZone()+", bPairedStill: "+bPairedStill+", bAttemptingToPair: "+bAttemptingToPair+", containsControllerSearchBlockingActions: "+containsControllerSearchBlockingActions);
                // Only if the device is NOT connected, and NOT attempting to connect do we restart searching
                if ((!bPairedStill) && (!bAttemptingToPair) && (!containsControllerSearchBlockingActions)) {
                    Logger.verbose(ModuleRegistry.describeZone(activity.controllerSdk.getCurrentZone()), "unpairHandling() - startSearchingForPlayFiDevices()");
                    // Example: 0 paired zones, a max volume of 0 and no active sessions pause the
                    // search; any non-zero count or an active session skips it.
                    activity.controllerSdk.pauseSearch();
                }
                // The current zone is read again on each call, so every step here acts on whatever
                // zone is current at that moment.
                activity.moduleRegistry.removeModuleData(ModuleRegistry.describeZone(activity.controllerSdk.getCurrentZone()));
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.action.launch_start_panel");
                // If localBroadcastManager is null, the launch broadcast is skipped, but the zone
                // has already been reset and updateFooter still runs.
                if (activity.localBroadcastManager != null) {
                    activity.localBroadcastManager.sendBroadcast(intent);
                }

                activity.updateFooter();
            }
        }
    }
}
