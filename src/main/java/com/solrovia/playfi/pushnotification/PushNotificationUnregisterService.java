/*
 * Deletes a push endpoint given by a token once push is disabled, and schedules a retry with the
 * same token if the deletion fails.
 */
package com.solrovia.playfi.pushnotification;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class PushNotificationUnregisterService extends JobIntentService {
    private SnsEndpointManager registrationManager;

    @Override
    protected void onHandleWork(Intent intent) {
        // exit if push notifications are enabled
        if (SnsEndpointManager.isPushEnabled(this, true)) return;

        // The extra key must match the one TokenUnregisterRunnable writes.
        final String token = intent.getStringExtra("com.solrovia.playfi.pushnotification.token_string_extra");
        boolean result = registrationManager.deleteEndpoint(token);
        if (!result) {
            registrationManager.scheduleUnsubscribe(token);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registrationManager = SnsEndpointManager.getInstance(getApplicationContext());
    }
}
