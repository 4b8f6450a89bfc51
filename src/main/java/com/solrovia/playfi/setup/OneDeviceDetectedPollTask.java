/*
 * Background poll that waits for up to five one-second passes for the activity's network scanner
 * to report any setup network. It then dismisses the dialog it was given and posts an empty
 * message to the handler. Early success and timeout end identically.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupNetwork;

import java.util.List;

class OneDeviceDetectedPollTask implements Runnable {
    final SetupOneDeviceDetectedActivity activity;
    final ProgressDialog dialog;
    final Handler handler;
    int elapsedSeconds;

    OneDeviceDetectedPollTask(final SetupOneDeviceDetectedActivity activity, ProgressDialog dialog, final Handler handler) {
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
        // Zeroed only in the constructor, so a rerun of the same instance waits fewer passes.
        elapsedSeconds = 0;
    }

    public void run() {
        while (elapsedSeconds < 5) {
            try {
                Thread.sleep(1000);
                ++elapsedSeconds;
            } catch (InterruptedException e) {
                // An interrupted sleep leaves the count unchanged, so that pass is repeated.
                Logger.error("com.solrovia.playfi", "SetupOneDeviceDetectedActivity -  InterruptedException when trying to Thread.sleep in PowerOn " , e);
            }
            List<SetupNetwork> setupNetworks = activity.networkScanner.getSetupNetworks();
            if (setupNetworks.size() > 0) {
                dialog.dismiss();
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
                return;
            }
        }
        dialog.dismiss();
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }
}
