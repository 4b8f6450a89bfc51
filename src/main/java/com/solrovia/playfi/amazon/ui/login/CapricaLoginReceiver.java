/*
 * Handles the pop-login-fragment broadcast for AmazonCapricaLoginActivity. While the activity is
 * paused it queues the intent in pendingIntents for onResume to send again; otherwise it calls
 * onBackPressed, which finishes the activity.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CapricaLoginReceiver extends BroadcastReceiver {

    final AmazonCapricaLoginActivity activity;

    CapricaLoginReceiver(AmazonCapricaLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }

        String action = intent.getAction();

        switch (action) {
            case "com.solrovia.playfi.amazon.pop_caprica_login_fragment":
                activity.onBackPressed();
                break;
        }
    }
}
