/*
 * Receiver tied to a PlayFiPlayerActionBarActivity that acts only on the notification close action
 * prefixed with that activity's package name. On a match it logs the event and clears the pending
 * resume on the PlayerSingleton. It then leaves the screen: a launcher activity exits the
 * application, while any other activity sets its exit result and finishes.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcast of the notification close button.
 */
class PlayerActionBarCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerActionBarActivity activity;

    PlayerActionBarCloseReceiver(PlayFiPlayerActionBarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        String closedActionString = activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON";
        if (closedActionString.equals(action)) {
            SdkLogger.error("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
            PlayerSingleton.getInstance().consumePendingResume();
            // A launcher activity has nothing to return a result to, so it exits the application
            // instead of finishing with a result.
            if (activity.isLauncherActivity()) {
                activity.exitApplication();
            } else {
                activity.setExitResultAndFinish();
            }
        }
    }
}
