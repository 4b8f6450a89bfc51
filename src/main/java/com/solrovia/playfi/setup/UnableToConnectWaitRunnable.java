/*
 * Polls the activity once a second on a background thread until it reports success or failure, or
 * 60 polls pass. Each outcome dismisses the progress dialog, records the result in
 * connectionResolved and then posts an empty message to handler7, so the handler reads the field
 * after it is written.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.Logger;

/**
 * Simple Runnable for WiFi search in SetupUnableToConnectActivity that waits up to a minute
 * for the connection result and then notifies the handler.
 */
class UnableToConnectWaitRunnable implements Runnable {

    final SetupUnableToConnectActivity activity;
    final ProgressDialog dialog;
    int count;

    UnableToConnectWaitRunnable(
            final SetupUnableToConnectActivity activity,
            final ProgressDialog dialog
    ){
        this.activity = activity;
        this.dialog = dialog;

        count = 0;
    }

    @Override
    public void run() {

        // The counter is reset on each run, so running the same instance again gets a full
        // timeout.
        count = 0;

        //  1 minute timeout
        while (count < 60) {
            try {
                Thread.sleep(1000);
                Logger.debug("com.solrovia.playfi", "SetupUnableToConnectActivity - checkIfAbleToConnectToNetwork, slept for " + count);
                count++;
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi", "SetupUnableToConnectActivity -  InterruptedException when trying to Thread.sleep in SetupUnableToConnectActivity ", e);
            }

            // good
            if (activity.isConnectionSucceeded()) {

                // Success is checked before failure, so if both report true the connection counts
                // as resolved.
                dialog.dismiss();
                activity.connectionResolved = true;
                Message msg = activity.handler7.obtainMessage();
                activity.handler7.sendMessage(msg);
                return;
            } else if (activity.isConnectionFailed()) {
                // failed
                dialog.dismiss();
                activity.connectionResolved = false;
                Message msg = activity.handler7.obtainMessage();
                activity.handler7.sendMessage(msg);
                return;
            }
        }

        // Reaching here means 60 polls passed with neither outcome, which is treated as a failure.
        dialog.dismiss();
        Logger.debug("com.solrovia.playfi", "SetupUnableToConnectActivity - dismiss after 5 iterations");
        activity.connectionResolved = false;
        Message msg = activity.handler7.obtainMessage();
        activity.handler7.sendMessage(msg);
    }
}
