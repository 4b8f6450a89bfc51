package com.solrovia.playfi.setup;

import android.os.Message;

import com.solrovia.playfi.Logger;

/**
 * Polls for devices that still need to be set up and then notifies the activity's handler.
 */
class DevicePollingTask implements Runnable {
    int attempts;
    final SetupPowerOnActivity activity;

    DevicePollingTask(SetupPowerOnActivity activity){
        this.activity = activity;
        this.attempts = 0;
    }

    /**
     * Polls once a second for up to 10 attempts; stops early when a device is found or the activity finishes.
     */
    public void run() {
        // An attempt counts only after a full one-second sleep. An interrupted sleep is logged,
        // and the poll repeats without counting.
        while (this.attempts < 10) {
            // Checked once per loop before sleeping, so a finish during the sleep still allows one
            // more poll.
            if(activity.isFinishing()) return;

            try {
                Thread.sleep(1000);
                this.attempts++;
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi", "SetupPowerOnActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", e);
            }

            Logger.verbose("PlayFiSetup", "getListOfDevicesThatNeedToBeSetup: " + activity.deviceManager.getSetupNetworks().size());

            if (activity.deviceManager.getSetupNetworks().size() > 0) {
                if(activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                Message message = activity.handler5.obtainMessage();
                activity.handler5.sendMessage(message);
                return;
            }
        }
        if(activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        // The handler gets the same empty message whether or not a device was found, so it must
        // check the device list itself.
        Message message = activity.handler5.obtainMessage();
        activity.handler5.sendMessage(message);
    }
}
