/*
 * Background loop for the WPS router screen that waits up to ten seconds for the setup manager to
 * report exactly one device, then closes the progress dialog and opens the result screen. The
 * activity's wpsSucceeded flag is set before openWpsResultScreen on both paths, so that screen can
 * read which outcome occurred.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.Logger;

class SpeakerSearchRunnable implements Runnable {
    final SetupWpsRouterActivity activity;
    final ProgressDialog dialog;
    int iterations;

    SpeakerSearchRunnable(SetupWpsRouterActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.iterations = 0;
    }

    @Override
    public void run() {
        // Resetting the counter makes each run wait the full ten ticks even if the same runnable
        // is run again.
        iterations = 0;
        while (iterations < 10) {
            // An interrupted sleep skips the increment, so interruption does not end the wait; the
            // loop runs until ten sleeps complete.
            try {
                Thread.sleep(1000);
                Logger.debug("com.solrovia.playfi", "SetupWpsRouterActivity - searchSpeakers, slept for " + iterations);
                iterations++;
            } catch (InterruptedException ex) {
                Logger.error("com.solrovia.playfi", "SetupWpsRouterActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", ex);
            }
            // Exactly one device counts as success; two or more devices keep the loop waiting and
            // end as a failure after ten seconds.
            if (activity.setupManager.getSolroviaDevices().size() == 1) {
                dialog.dismiss();
                activity.wpsSucceeded = true;
                activity.openWpsResultScreen();
                return;
            }
        }
        dialog.dismiss();
        Logger.debug("com.solrovia.playfi", "SetupWpsRouterActivity - dismiss after 10 iterations");
        //the max number of iterations has been reached without exactly one device found
        activity.wpsSucceeded = false;
        activity.openWpsResultScreen();
    }
}
