/*
 * Receiver tied to a PlayFiPlayerAppCompatActivity that acts only on the notification close action
 * prefixed with that activity's package name. On a match it logs the event and clears the pending
 * resume on the PlayerSingleton. Unless a takeover is active, it then refreshes the activity from
 * the controller state.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcast of the notification close button.
 */
class AppCompatPlayerCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerAppCompatActivity activity;

    AppCompatPlayerCloseReceiver(PlayFiPlayerAppCompatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The package name is prepended with no separator, so the sender must build the action
        // string the same way or this broadcast is ignored.
        String closedActionString = activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON";
        if (closedActionString.equals(action)) {
            SdkLogger.error("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
            PlayerSingleton.getInstance().consumePendingResume();
            // While a takeover is active, the activity's view is left as it is.
            if (!activity.isTakeOverActive()) {
                activity.updateFromControllerState();
            }
        }
    }
}
