/*
 * Closes the owning activity when a close-activity broadcast arrives. With no extra, any such
 * broadcast finishes the activity. With an extra, it finishes only when the extra equals the key
 * returned by the activity's handleSessionEnd. An activity that is already finishing is left
 * alone.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityCloseReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver acts on, fixed at construction.
     */
    final PlayFiActivityWithOptions activity;

   ActivityCloseReceiver(PlayFiActivityWithOptions a){
        super();
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.action.close_activity":
                String extra = intent.getStringExtra("com.solrovia.playfi.extra.close_activity");
                // handleSessionEnd is called on every matching broadcast, before the finishing
                // check, so it runs even when the activity is not closed.
                String serviceClassKey = activity.handleSessionEnd();
                Logger.debug("com.solrovia.playfi", activity.getLocalClassName()+" PlayFiApplicationConstants.CLOSE_ACTIVITY_BROADCAST_ACTION - extra "+extra+", serviceRootActivityKey: "+serviceClassKey+", isFinishing(): "+activity.isFinishing());
                if (!activity.isFinishing()) {
                    if (extra != null) {
                        if (serviceClassKey != null) {
                            // Example: extra "A" with key "A" finishes the activity; extra "A"
                            // with key "B", or with a null key, keeps it open.
                            if (extra.contentEquals(serviceClassKey)) {
                                activity.finishWithReason("com.solrovia.playfi.action.close_activity with non-NULL extra.");
                            }
                        }
                    }
                    else {
                        activity.finishWithReason("com.solrovia.playfi.action.close_activity with NULL extra.");
                    }
                }
                break;
        }
    }
}
