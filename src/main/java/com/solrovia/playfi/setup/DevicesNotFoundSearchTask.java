/*
 * Waits in the background for up to five one-second passes for the facade to report any setup
 * network. It then closes the activity's progress dialog and posts an empty message to the
 * activity's connection handler. Finding a network only ends the wait early; the timeout path
 * sends the same message.
 */
package com.solrovia.playfi.setup;

import android.os.Message;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupNetwork;

import java.util.List;

class DevicesNotFoundSearchTask implements Runnable {
    final SetupDevicesNotFoundActivity activity;
    int elapsedSeconds;


    DevicesNotFoundSearchTask(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
        // Zeroed only here, not in run, so running this instance again continues from the earlier
        // count and waits fewer passes.
        elapsedSeconds = 0;
    }

    public void run() {
        while (elapsedSeconds < 5) {
            try {
                Thread.sleep(1000);
                ++elapsedSeconds;
            } catch (InterruptedException e) {
                Logger.error("com.solrovia.playfi" , "SetupDevicesNotFoundActivity -  InterruptedException when trying to Thread.sleep in searchSpeakers " , e);
            }
            List<SetupNetwork> setupNetworks = activity.setupFacade.getSetupNetworks();
            if (setupNetworks.size() > 0) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                Message message = activity.connectionHandler.obtainMessage();
                activity.connectionHandler.sendMessage(message);
                return;
            }
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        Message message = activity.connectionHandler.obtainMessage();
        activity.connectionHandler.sendMessage(message);
    }
}
