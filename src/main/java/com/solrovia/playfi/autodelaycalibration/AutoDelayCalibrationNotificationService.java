/*
 * Shows a notification that cannot be swiped away while this service runs in the foreground, with
 * text taken from the intent that started it. onStartCommand builds the notification, moves the
 * service to the foreground and registers a receiver for local update broadcasts. onDestroy
 * unregisters that receiver. The service can only be started, not bound.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;

public class AutoDelayCalibrationNotificationService extends Service {

    /**
     * Built with a reference to this service. onStartCommand registers this same instance and
     * onDestroy unregisters it, so the two calls refer to the same object.
     */
    private final BroadcastReceiver updateReceiver = new NotificationUpdateReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService call fails here; the service is used only through startService-style
        // starts.
        throw new UnsupportedOperationException("Bind is not supported");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String content = intent.getStringExtra("com.solrovia.playfi.autodelaycalibration.update_notification_string_extra");
        Notification notification = buildNotification(content);
        // The notification must be built before this call, since startForeground needs it. 109942
        // is the notification id, so posting another notification with that id replaces this one.
        startForeground(109942, notification);
        IntentFilter intentFilter = new IntentFilter("com.solrovia.playfi.autodelaycalibration.update_notification");
        // This runs on every start command, using the same receiver instance. Updates come only
        // through LocalBroadcastManager, not through system-wide broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
        // If the process is killed, the system does not recreate the service.
        return Service.START_NOT_STICKY;
    }

    final Notification buildNotification(String content) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so each build gets a
        // fresh one that opens MainActivity like a launcher tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = getResources().getString(R.string.App_Name);

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "update");

        // Marked ongoing, so the user cannot dismiss it while the service is in the foreground.
        notificationBuilder.setOngoing(true);

        notificationBuilder.setShowWhen(false);

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentText(content);
        notificationBuilder.setContentTitle(title);
        // 1 is NotificationCompat.VISIBILITY_PUBLIC, so the full content shows on the lock screen.
        notificationBuilder.setVisibility(1);

        androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
        // When expanded, the notification shows the whole text, which the single collapsed line
        // may cut off.
        style.bigText(content);
        notificationBuilder.setStyle(style);

        return notificationBuilder.build();
    }
}
