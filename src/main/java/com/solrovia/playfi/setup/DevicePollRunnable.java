package com.solrovia.playfi.setup;

import android.os.Message;
import android.view.View;

import com.solrovia.playfi.Logger;

/**
 * Polls for setup networks once a second for at most five seconds, then sends a message to
 * handler with anchorView set.
 */
class DevicePollRunnable implements Runnable {
    final SetupNothingFoundToSetupActivity activity;
    final View view;
    int seconds;

    DevicePollRunnable(SetupNothingFoundToSetupActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.seconds = 0;
    }

    @Override
    public void run() {
        while(seconds < 5) {
            try {
                Thread.sleep(1000);
                // seconds grows only after a full sleep, so an interrupted sleep does not count
                // toward the five-second limit.
                seconds++;
            } catch (InterruptedException ex) {
                Logger.error("com.solrovia.playfi", "SetupNothingFoundToSetupActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", ex);
            }
            if (activity.networkScanner.getSetupNetworks().size() > 0) {
                // The field is cleared after dismissing so the same dialog is not dismissed again.
                if (!activity.isFinishing() && activity.searchDialog != null) {
                    activity.searchDialog.dismiss();
                    activity.searchDialog = null;
                }
                // Set before sending so it is in place when handler handles the message.
                activity.anchorView = view;
                Message msgObj = activity.handler.obtainMessage();
                activity.handler.sendMessage(msgObj);
                activity.searchInProgress = false;
                return;
            }
        }
        // On timeout the same message is sent, but searchInProgress is left as it is.
        if (!activity.isFinishing() && activity.searchDialog != null) {
            activity.searchDialog.dismiss();
            activity.searchDialog = null;
        }
        activity.anchorView = view;
        Message msgObj = activity.handler.obtainMessage();
        activity.handler.sendMessage(msgObj);
    }
}
