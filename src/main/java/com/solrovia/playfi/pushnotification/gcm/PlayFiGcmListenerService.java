package com.solrovia.playfi.pushnotification.gcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrovia.playfi.pushnotification.handler.protocol.PushDispatcher;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.widget.job.JobSchedulerHelper;

import java.util.Map;

/**
 * Service to handle incoming FCM push messages and token updates
 */
public class PlayFiGcmListenerService extends FirebaseMessagingService {
    
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // convert remote message into a bundle to be parsed by push dispatcher
        final Bundle bundle = new Bundle();
        // Only the data payload is copied. Each value goes in as a string under its original key.
        for (final Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        PushDispatcher.dispatch(this, bundle);
    }

    @Override
    public void onNewToken(final String token) {
        // save the fcm token retrieved
        final SecureSharedPreferences sharedPreferences = SecureSharedPreferences.getInstance(this);
        sharedPreferences.putString("FCMPushNotificationDeviceToken", token);
        // The token is saved first because the registration job reads it back from preferences,
        // not from the intent.
        JobSchedulerHelper.getInstance(this).enqueueWithEmptyIntent(PlayFiRegistrationIntentService.class, 12);
    }
}
