/*
 * Broadcast receiver for TidalCapricaLoginActivity. While the activity is not resumed, it adds
 * every intent to the activity's pending list. Once the activity is resumed, it handles the
 * pop-login-fragment action by running the activity's back navigation.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CapricaLoginReceiver extends BroadcastReceiver {
    final TidalCapricaLoginActivity activity;

    CapricaLoginReceiver(TidalCapricaLoginActivity candidate) {
        activity = candidate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queue intents until the activity is resumed
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }

        String action = intent.getAction();
        // Actions other than the pop action are ignored.
        switch (action) {
            case "com.solrovia.playfi.tidal.pop_caprica_login_fragment": {
                activity.onBackPressed();
                break;
            }
        }
    }
}
