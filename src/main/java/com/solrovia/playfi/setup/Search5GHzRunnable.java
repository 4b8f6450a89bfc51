/*
 * Background poll of about five seconds for a 5 GHz network, run for SetupNo5GHzDetectedActivity.
 * Each pass sleeps one second and then asks the activity whether a 5 GHz network is present. On
 * success or on timeout it dismisses the progress dialog, records the outcome in the static
 * selectNetworksRequested and posts an empty message to the activity's handler.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.Logger;

class Search5GHzRunnable implements Runnable {

    final ProgressDialog dialog;
    /**
     * Counts completed one-second sleeps. It is reset at the start of run, so a reused instance
     * gets a full five passes.
     */
    int sleepCount;
    final SetupNo5GHzDetectedActivity activity;

    Search5GHzRunnable(SetupNo5GHzDetectedActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        sleepCount = 0;
    }

    @Override
    public void run() {
        sleepCount = 0;
        while (sleepCount < 5) {
            try {
                Thread.sleep(1000);
                Logger.debug("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - searchFor5GHzNetwork, slept for " + sleepCount);
                sleepCount++;
            } catch(InterruptedException e) {
                // An interrupted sleep skips the increment, so that pass does not count toward the
                // five.
                Logger.error("com.solrovia.playfi", "SetupNo5GHzDetectedActivity -  InterruptedException when trying to Thread.sleep in SetupNo5GHzDetected ", e);
            }

            // The check also runs after an interrupted sleep, so a network can be found before a
            // full second has passed.
            if (activity.has5GHzNetwork()) {
                dialog.dismiss();
                // The message carries no data. The outcome is in the static selectNetworksRequested, which is
                // set before the message is sent on both paths.
                SetupNo5GHzDetectedActivity.selectNetworksRequested = true;

                Message msg2 = activity.handler.obtainMessage();
                activity.handler.sendMessage(msg2);

                return;
            }
        }
        // Reached after five counted passes with no 5 GHz network seen.
        dialog.dismiss();
        Logger.debug("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - dismiss after 5 iterations");
        SetupNo5GHzDetectedActivity.selectNetworksRequested = false;
        Message msg2 = activity.handler.obtainMessage();
        activity.handler.sendMessage(msg2);

    }
}
