/*
 * Polls in the background for up to 30 one-second passes, until the number of devices equals the
 * number of completed broadcasting networks. It then closes the activity's progress dialog and
 * posts an empty message to the handler. A timeout and a match end the same way, so the handler
 * cannot tell them apart.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Message;

import com.solrovia.playfi.Logger;

class DevicesNotFoundPollTask implements Runnable {
    final SetupDevicesNotFoundActivity activity;
    final Handler handler;
    int elapsedSeconds;

    DevicesNotFoundPollTask(final SetupDevicesNotFoundActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
        elapsedSeconds = 0;
    }

    public void run() {
        // Zeroed on every run, so running this instance again gets the full 30-pass wait.
        elapsedSeconds = 0;
        while (elapsedSeconds < 30) {
            try {
                Thread.sleep(1000);
                ++elapsedSeconds;
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi", "SetupDevicesNotFoundActivity -  InterruptedException when trying to Thread.sleep in PowerOn " , e);
            }
            if (activity.setupFacade.getSolroviaDevices().size() == activity.countCompletedDevices(activity.setupFacade.getBroadcastingNetworks())) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
                return;
            }
        }
        if (activity.progressDialog!= null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }
}
