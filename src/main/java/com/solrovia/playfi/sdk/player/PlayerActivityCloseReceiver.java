/*
 * Receiver tied to a PlayFiPlayerActivity that acts only on the notification close action, built
 * from that activity's package name plus the action suffix. On a match it logs the event, clears
 * the pending resume on the PlayerSingleton and asks the activity to refresh its state.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcast of the notification close button.
 */
class PlayerActivityCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerActivity activity;

    PlayerActivityCloseReceiver(PlayFiPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        String closedActionString = activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON";
        if (closedActionString.equals(action)) {
            SdkLogger.error("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
            // The pending resume is taken before refreshState runs, so the refresh happens after
            // the singleton has dropped it.
            PlayerSingleton.getInstance().consumePendingResume();
            activity.refreshState();
        }
    }
}
