/*
 * Defers an endpoint deletion: run enqueues PushNotificationUnregisterService as job 14, with the
 * token in the extra that service reads.
 */
package com.solrovia.playfi.pushnotification;

import android.content.Intent;

import com.solrovia.playfi.widget.job.JobSchedulerHelper;

class TokenUnregisterRunnable implements Runnable {
    final String token;
    final SnsEndpointManager registry;

    TokenUnregisterRunnable(SnsEndpointManager manager, String arn) {
        registry = manager;
        // The arn argument is stored as the token that the unregister service deletes.
        token = arn;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.pushnotification.token_string_extra", token);
        JobSchedulerHelper.getInstance(registry.appContext).enqueue(PushNotificationUnregisterService.class, 14, intent);
    }

}
