/*
 * Refreshes the calibration service's foreground notification from broadcasts. When the update
 * action arrives, it reads the new text from a string extra, has the service build a notification
 * from it and passes that to startForeground. Broadcasts with any other action are ignored.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the foreground notification of the Auto Delay Calibration service
 */
class NotificationUpdateReceiver extends BroadcastReceiver {
    final AutoDelayCalibrationNotificationService service;

    NotificationUpdateReceiver(final AutoDelayCalibrationNotificationService service) {
        super();
        this.service = service;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.autodelaycalibration.update_notification":
                String notificationText = intent.getStringExtra(
                        "com.solrovia.playfi.autodelaycalibration.update_notification_string_extra");
                Notification notification = service.buildNotification(notificationText);
                // Posting with the same fixed id 109942 on each update replaces the notification
                // already shown instead of adding a new one.
                service.startForeground(109942, notification);
                break;
        }
    }
}
