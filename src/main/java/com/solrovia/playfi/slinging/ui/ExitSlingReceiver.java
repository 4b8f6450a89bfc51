/*
 * Hands the exit broadcast to SlingActivity. While the activity is not resumed, the intent is
 * stored in the activity's pending list so that onResume can send it again later.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitSlingReceiver extends BroadcastReceiver {

    final SlingActivity activity;

    ExitSlingReceiver(SlingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keep the broadcast until the activity is resumed again
        if (!activity.resumed) {
            // The activity's onResume sends every stored intent through the local broadcast
            // manager and then empties the list.
            activity.pendingIntents.add(intent);
            return;
        }

        // Only the exit action is acted on; any other action falls through and is ignored.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.slinging.ui.exit_sling_activity":
                activity.exitSling();
                break;
        }
    }
}
