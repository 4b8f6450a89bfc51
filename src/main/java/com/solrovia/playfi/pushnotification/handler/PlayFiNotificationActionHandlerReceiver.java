/*
 * Handles taps on action notifications by reading the action extra. prompt_app_update opens the
 * store listing for this app's own package. launch_external_browser opens the URL extra. Both
 * launch with FLAG_ACTIVITY_NEW_TASK because the context is a receiver's, not an activity's.
 */
package com.solrovia.playfi.pushnotification.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solrovia.playfi.AppSession;

/**
 * Handles action taken on push notification
 * 1. prompt_app_update - Open app store
 * 2. launch_external_browser - Open the link passed in the payload
 *
 */
public class PlayFiNotificationActionHandlerReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Action");

        // Unknown actions do nothing. The extra must be present, because a switch on a null String
        // throws NullPointerException.
        switch (action) {
            case "prompt_app_update":
                AppSession.launchAppStore(context, context.getPackageName(), Intent.FLAG_ACTIVITY_NEW_TASK, true);
                break;
            case "launch_external_browser":
                AppSession.openUrlWithFlags(context, Uri.parse(intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Url")),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }
    }
}
