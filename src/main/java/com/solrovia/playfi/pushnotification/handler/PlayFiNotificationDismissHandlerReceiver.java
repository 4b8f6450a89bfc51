package com.solrovia.playfi.pushnotification.handler;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Handles dismissing the push notification
 */
public class PlayFiNotificationDismissHandlerReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Action");

        switch (action) {
            case "notification_dismissed":
                // Carried from the posted notification so the dismiss knows which flow it ended.
                final String originalAction = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Original_Action");
                // If the notification was for launching an internal browser,
                // we'll need to stop the service launched
                if ("launch_internal_webview".equals(originalAction)) {
                    // Other original actions have no custom tab service to stop.
                    CustomTabsHelper.stopCustomTabService(context);
                }
                break;
        }
    }
}
