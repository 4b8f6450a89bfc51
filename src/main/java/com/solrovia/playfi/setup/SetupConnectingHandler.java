/*
 * Message handler for the connecting screen. Each message refreshes the status list. When the
 * activity has flagged all devices done, the handler first clears that flag, stores the finished
 * count as targetCount and starts the search for set-up speakers.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SetupConnectingHandler extends Handler {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupConnectingActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupConnectingHandler(SetupConnectingActivity activity, Looper looper) {
        // Bound to the supplied looper, so handleMessage runs on that looper's thread.
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clearing the flag before searching makes the search start once per completion, not on
        // every later message.
        if (activity.allDevicesDone) {
            activity.allDevicesDone = false;

            // Record the number of devices found when finished
            activity.targetCount = activity.countFinished(activity.deviceStates);

            // targetCount is set just before this call, and the search runnable compares its
            // connected count against it.
            activity.searchForSetupSpeakers();
        }

        activity.refreshStatusList();
    }
}
