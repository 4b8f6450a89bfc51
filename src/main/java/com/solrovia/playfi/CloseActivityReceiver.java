/*
 * Finishes the activity it holds when a local close-activity broadcast arrives, provided that
 * activity is not already finishing. A broadcast with no extra closes it unconditionally, while a
 * broadcast with an extra closes it only when the extra matches the activity's service root key.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseActivityReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver may close and whose service root key is compared.
     */
    final PlayFiAppCompatActivityWithOptions activity;

    CloseActivityReceiver(PlayFiAppCompatActivityWithOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.action.close_activity":
                String extra = intent.getStringExtra("com.solrovia.playfi.extra.close_activity");
                String serviceRootKey = activity.getServiceRootKey();
                Logger.debug("com.solrovia.playfi", activity.getLocalClassName() + " PlayFiApplicationConstants.CLOSE_ACTIVITY_BROADCAST_ACTION - extra " + extra
                        + ", isFinishing(): " + activity.isFinishing());
                // An activity already finishing is left alone, so finishWithMessage runs at most
                // once per broadcast.
                if (!activity.isFinishing()) {
                    // Example: extra "abc" with key "abc" finishes; extra "abc" with key "xyz" or
                    // a null key does nothing; a null extra always finishes.
                    if (extra != null) {
                        if ((serviceRootKey != null)) {
                            if (extra.contentEquals(serviceRootKey)) {
                                activity.finishWithMessage("com.solrovia.playfi.action.close_activity with non-NULL extra.");
                            }
                        }
                    } else {
                        activity.finishWithMessage("com.solrovia.playfi.action.close_activity with NULL extra.");
                    }
                }
                break;
            default:
                break;
        }
    }
}
