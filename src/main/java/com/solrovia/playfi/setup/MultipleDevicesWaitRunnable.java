package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.Logger;

/**
 *   Simple Runnable for WiFi search in SetupMultipleDevicesDetectedActivity that waits up to five seconds for devices and then notifies the handler.
 */
class MultipleDevicesWaitRunnable implements Runnable {

    final SetupMultipleDevicesDetectedActivity activity;
    final ProgressDialog dialog;

    // seconds waited so far
    int count;

    MultipleDevicesWaitRunnable(
            final SetupMultipleDevicesDetectedActivity activity,
            final ProgressDialog dialog
    ){
        this.activity = activity;
        this.dialog = dialog;

        count = 0;
    }

    @Override
    public void run() {

        // Checks once a second, up to five times, and stops early as soon as any network is
        // selected.
        while (count < 5) {
            try {
                Thread.sleep(1000);
                count++;
            } catch (InterruptedException e) {
                // An interrupted sleep does not advance count, so that pass does not count toward
                // the five.
                Logger.error("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity -  InterruptedException when trying to Thread.sleep", e);
            }
            // we want to see if the list is already populated
            if (activity.mDeviceManager.getBroadcastingNetworks().size() > 0) {
                dialog.dismiss();
                Message msg = activity.mHandler.obtainMessage();
                activity.mHandler.sendMessage(msg);
                return;
            }
        }

        // This is the same message as the early exit, so the handler is not told whether the wait
        // timed out.
        dialog.dismiss();
        Message msg = activity.mHandler.obtainMessage();
        activity.mHandler.sendMessage(msg);
    }
}
