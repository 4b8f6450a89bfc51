package com.solrovia.playfi.pushnotification.handler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;

/**
 * Posts every push notification under one fixed ID, so each new notification replaces the one
 * currently shown.
 */
public final class PushNotifier {

    /**
     * Show notification opening main app
     * @param context Application context
     * @param message Payload message
     */
    public static void showMainNotification(final Context context, final String message) {
        // ACTION_MAIN with the launcher category opens the app as its launcher icon does.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // An empty original action means dismissing triggers no cleanup.
        showActivityNotification(context, message, intent, "");
    }

    /**
     * Show notification using broadcast receiver
     * @param context Application context
     * @param message Payload message
     * @param intent Intent that contains the action and relevant fields to take upon this action
     * @param originalAction Original action, the one that was received via push notification, will be used in case of dismiss
     *                       and we'd need to stop the internal webview service we started
     */
    private static void showBroadcastNotification(final Context context, final String message, final Intent intent, final String originalAction) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier broadcast PendingIntent to
        // the same receiver, because extras are not part of intent matching. A tap on an older
        // notification therefore cannot act on stale extras.
        final PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        buildAndPostNotification(context, message, pendingIntent, originalAction);
    }

    /**
     * Show notification based on the action received
     * @param action Actionable tag, can be prompt_app_update or launch_external_browser
     * @param message Payload message
     * @param context Application context
     * @param destination Url/Deeplink to open if the action is prompt to launch external browser
     */
    public static void showActionNotification(final String action, final String message, final Context context, final String... destination) {
        // Any other action posts nothing.
        switch (action) {
            case "launch_external_browser":
                // For this action, destination must hold at least one element. Only the first
                // element is used.
                final String url = destination[0];
                final Intent urlIntent = new Intent(context, PlayFiNotificationActionHandlerReceiver.class);
                urlIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Url", url);
                urlIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Action", action);
                showBroadcastNotification(context, message, urlIntent, "launch_external_browser");
                break;
            case "prompt_app_update":
                final Intent upgradeIntent = new Intent(context, PlayFiNotificationActionHandlerReceiver.class);
                upgradeIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Action", action);
                showBroadcastNotification(context, message, upgradeIntent, "prompt_app_update");
                break;
        }
    }

    /**
     * Show notification for opening custom tab activity
     * @param context Application context
     * @param urlString Url to open
     * @param message Payload
     */
    public static void showWebViewNotification(final Context context, final String urlString, final String message) {
        final Intent intent = new Intent(context, PushNotificationWebViewActivity.class);
        // Started from a notification rather than an activity, so NEW_TASK is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Action", "launch_internal_webview");
        intent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Url", urlString);

        showActivityNotification(context, message, intent, "launch_internal_webview");
    }

    /**
     * Show pending intent for opening activity
     * @param context Application context
     * @param message Payload message
     * @param intent Intent that contains the action and relevant fields to take upon this action
     * @param originalAction Original action, the one that was received via push notification, will be used in case of dismiss
     *                       and we'd need to stop the internal webview service we started
     */
    private static void showActivityNotification(final Context context, final String message, final Intent intent, final String originalAction) {
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        buildAndPostNotification(context, message, pendingIntent, originalAction);
    }

    /**
     * Build and post notification with the information retrieved from parameters
     * @param context App context
     * @param message Payload message
     * @param pendingIntent Pending intent for acting on notification taps
     * @param originalAction Original action, the one that was received via push notification, will be used in case of dismiss
     *                       and we'd need to stop the internal webview service we started
     */
    private static void buildAndPostNotification(final Context context, final String message, final PendingIntent pendingIntent, final String originalAction) {
        final Intent dismissIntent = new Intent(context, PlayFiNotificationDismissHandlerReceiver.class);
        dismissIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Action", "notification_dismissed");
        dismissIntent.putExtra("com.solrovia.playfi.pushnotification.messagehandler.Original_Action", originalAction);
        // Each new dismiss intent cancels the previous one, in line with the single notification
        // ID.
        final PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "push_notification_channel_id");
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentTitle(context.getString(R.string.App_Name));
        notificationBuilder.setContentText(message);
        final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(message);
        notificationBuilder.setStyle(notificationStyle);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLocalOnly(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setDeleteIntent(dismissPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the same ID replaces any notification this class posted earlier.
        mNotificationManager.notify(208901, notificationBuilder.build());
    }
}
