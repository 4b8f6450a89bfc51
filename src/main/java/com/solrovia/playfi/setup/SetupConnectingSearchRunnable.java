/*
 * Background poll of up to 90 seconds for set-up speakers after connecting. Each second it fetches
 * the device list from the setup manager into the activity and stores its size in connectedCount.
 * Once that equals the activity's targetCount, it dismisses the progress dialog and moves to the
 * next screen. After 90 seconds without a match it does the same, so the next screen is reached
 * either way.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.Logger;

class SetupConnectingSearchRunnable implements Runnable {
    final ProgressDialog dialog;
    boolean found;
    int secondsElapsed;
    private final SetupConnectingActivity activity;

    SetupConnectingSearchRunnable(SetupConnectingActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.found = false;
        this.secondsElapsed = 0;
    }

    @Override
    public void run() {
        // connectedCount is zeroed before polling, so a count from an earlier run cannot match
        // targetCount.
        activity.connectedCount = 0;
        secondsElapsed = 0;
        while (secondsElapsed < 90) {
            try {
                Thread.sleep(1000);
                secondsElapsed++;
                Logger.warn("temp3", "searchForSetupSpeakers - seconds: " + secondsElapsed);
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi", "SpeakerConnectingActivity -  InterruptedException when trying to Thread.sleep in SetupConnectingActivity ", e);
            }

            // Search speakers
            activity.devices = activity.setupManager.getSolroviaDevices();

            // A null device list leaves connectedCount at its previous value for this pass.
            if (activity.devices != null) {
                activity.connectedCount = activity.devices.size();
            }

            Logger.info("temp3", "mNumberSetupDevicesFound: " + activity.connectedCount + ", mNumberOfSuccessfulDevices: " + activity.targetCount);

            // If we found everything we can move on
            if (activity.connectedCount == activity.targetCount) {
                // The test is equality, not at least. For example, with targetCount 2, finding 3
                // devices does not end the wait early.
                found = true;
            }

            // We found the devices so dismiss the progress
            if (found) {
                dialog.dismiss();
                activity.navigateToNextScreen();
                return;
            }
        }

        // Timeout path after 90 counted seconds. Navigation proceeds even though the counts never
        // matched.
        dialog.dismiss();
        activity.navigateToNextScreen();
    }
}
