package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.Logger;

/**
 * Simple Runnable for WiFi search in SetupSomeDetectedActivity that waits up to ten seconds for the device groups and then notifies the handler.
 */
class SomeDetectedWaitRunnable implements Runnable {

    final SetupSomeDetectedActivity activity;
    final ProgressDialog dialog;
    int count;

    SomeDetectedWaitRunnable(
            final SetupSomeDetectedActivity activity,
            final ProgressDialog dialog
    ){
        this.activity = activity;
        this.dialog = dialog;

        count = 0;
    }

    @Override
    public void run() {
        // Reset so each run waits the full ten seconds.
        count = 0;
        // Up to ten one-second checks.
        while (count < 10) {
            try {
                Thread.sleep(1000);
                count++;
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi", "SpeakerSomeDetectedActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", e);
            }

            // we want to see if the list is already populated
            if (activity.setupFacade.getSolroviaDevices().size() == activity.setupFacade.getBroadcastingNetworks().size()) {
                dialog.dismiss();
                Message msg = activity.detectionHandler.obtainMessage();
                activity.detectionHandler.sendMessage(msg);
                return;
            }
        }

        //didn't finish the new list populating, end anyhow so user can take action
        dialog.dismiss();
        Message msg = activity.detectionHandler.obtainMessage();
        activity.detectionHandler.sendMessage(msg);
    }
}
