/*
 * Base for started services that show an ongoing notification and run in the foreground before
 * doing their work. Each start command builds the notification, calls startForeground, then runs
 * the subclass hook onForegroundStarted; subclasses supply the notification text through
 * getNotificationTextId. Binding throws, so only start calls reach it.
 */
package com.solrovia.playfi.surroundsound;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;

public abstract class AbsRearNotificationService extends Service {
    @NonNull
    private Notification buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping relaunches MainActivity as a launcher entry; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with the same request code.
        PendingIntent intent = PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Resources r = getResources();
        String message = r.getString(getNotificationTextId());
        String appName = r.getString(R.string.App_Name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update")
                .setOngoing(true)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(intent)
                .setContentText(message)
                .setContentTitle(appName)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Lets a long message expand rather than be cut off.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        return builder.build();
    }


    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        throw new UnsupportedOperationException("Bind is not supported");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The hook runs on every start command, each time after the notification is posted.
        startForeground(109942, buildNotification());
        onForegroundStarted();

        // A killed service is not recreated by the system.
        return START_NOT_STICKY;
    }

    /**
     * Resource for both the collapsed and expanded notification text.
     */
    @StringRes
    protected abstract int getNotificationTextId();

    /**
     * Notification is already posted. It is time to take action.
     */
    protected abstract void onForegroundStarted();
}
