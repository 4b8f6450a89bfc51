/*
 * Foreground service that shows the notification held by PlayFiUpdateSingleton on every start
 * command.
 */
package com.solrovia.playfi.sdk.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification notification = PlayFiUpdateSingleton.getInstance().getNotification();

        // A fixed id makes repeated starts replace the one notification instead of adding more.
        int NOTIFICATION_ID = 109902;

        // Start the service in the foreground
        startForeground(NOTIFICATION_ID, notification);

        return super.onStartCommand(intent,
                flags,
                startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
