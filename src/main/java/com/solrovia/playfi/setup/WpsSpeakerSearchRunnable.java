/*
 * Background poll of up to ten seconds for a speaker after a WPS attempt. Each second it asks the
 * setup manager for devices. Finding exactly one marks WPS as succeeded; otherwise the timeout
 * marks it failed. Both paths dismiss the progress and open the success screen, with wpsSucceeded
 * set before that call.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.Logger;

class WpsSpeakerSearchRunnable implements Runnable {
    final ProgressDialog dialog;
    int secondsElapsed;
    final SetupWpsConnectionFailActivity activity;

    WpsSpeakerSearchRunnable(SetupWpsConnectionFailActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.secondsElapsed = 0;
    }

    @Override
    public void run() {
        // Reset so a reused instance waits the full ten seconds.
        secondsElapsed = 0;

        while (secondsElapsed < 10) {
            try {
                Thread.sleep(1000);

                Logger.debug("com.solrovia.playfi", "SetupWpsConnectionFailActivity - searchSpeakers, slept for " + secondsElapsed);
                secondsElapsed++;
            } catch (InterruptedException e) {
                // An interrupted sleep skips the increment, so that pass does not count toward the
                // ten.
                Logger.error("com.solrovia.playfi", "SetupWpsConnectionFailActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", e);
            }

            // Search speakers
            if (activity.setupManager.getSolroviaDevices().size() == 1) {
                // Found one speaker
                dialog.dismiss();
                // Only exactly one device counts. For example, two speakers found keep the loop
                // running until the timeout.
                activity.wpsSucceeded = true;
                activity.openSuccessScreen();
                return;
            }
        }

        // Timeout path after ten counted seconds without exactly one device.
        dialog.dismiss();
        Logger.debug("com.solrovia.playfi", "SetupWpsConnectionFailActivity - dismiss after 10 iterations");
        activity.wpsSucceeded = false;
        activity.openSuccessScreen();
    }
}
