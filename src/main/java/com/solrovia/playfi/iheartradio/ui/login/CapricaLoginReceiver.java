package com.solrovia.playfi.iheartradio.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A simple BroadcastReceiver for caprica login require broadcast.
 */

class CapricaLoginReceiver extends BroadcastReceiver {

    /**
     * The receiver reads and writes this activity's resumed flag and pendingIntents list directly.
     */
    final IHeartRadioCapricaLoginActivity activity;

    CapricaLoginReceiver(IHeartRadioCapricaLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the activity is paused the intent is only queued. onResume hands it back once
        // resumed is true.
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
            return; //this is to support when intent is happened when activity is onPause state.
        }

        final String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.iheartradio.pop_caprica_login_fragment":
                // onBackPressed finishes the whole activity, closing the login screen with it.
                activity.onBackPressed();
                break;
        }
    }

}
