/*
 * Registers this device's FCM token with SnsEndpointManager as a GCM endpoint, using the force
 * flag from the work intent. If a token is already stored it registers at once. If the stored
 * token is empty, it asks Firebase for the instance ID token, stores it, and registers from a new
 * thread started in the success listener. On either path, a false result from register schedules a
 * retry with the same force flag. A SecurityException is recorded along with the Play services
 * availability and version numbers.
 */
package com.solrovia.playfi.pushnotification.gcm;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pushnotification.SnsEndpointManager;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;

/**
 * To register device with its FCM token
 */
public class PlayFiRegistrationIntentService extends JobIntentService {
    /**
     * Set from register's result. In the empty-token path it is written later, by the thread
     * started inside the listener.
     */
    boolean registrationSucceeded;

    @Override
    protected void onHandleWork(final Intent intent) {
        final SnsEndpointManager snsEndpointManager = SnsEndpointManager.getInstance(getApplicationContext());
        // False when the intent lacks the extra.
        final boolean forceRegistration = intent.getBooleanExtra("force_registration_intent_extra", false);

        try {
            final SecureSharedPreferences sharedPreferences = SecureSharedPreferences.getInstance(this);
            // The empty default sends a missing token down the Firebase lookup path.
            final String token = sharedPreferences.getString2("FCMPushNotificationDeviceToken", "");

            Logger.debug("PlayFiRegistrationIntentService", "FCM Registration Token [" + token + "]");
            if (token.isEmpty()) {
                // Only success is handled here, so the registration happens only after Firebase
                // delivers a token.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((OnSuccessListener<InstanceIdResult>) instanceIdResult -> {
                    final String newToken = instanceIdResult.getToken();
                    SecureSharedPreferences.getInstance(getApplicationContext()).putString(
                            "FCMPushNotificationDeviceToken", newToken);

                    // Task listeners added without an executor run on the main thread, so register
                    // is moved off it.
                    new Thread(() -> {
                        final boolean succeeded = snsEndpointManager.register(newToken, SnsEndpointManager.PushService.GCM, forceRegistration);
                        registrationSucceeded = succeeded;
                        if (!succeeded) {
                            snsEndpointManager.scheduleRegistration(forceRegistration);
                        }
                    }).start();
                });
            } else {
                final boolean succeeded = snsEndpointManager.register(token, SnsEndpointManager.PushService.GCM, forceRegistration);
                registrationSucceeded = succeeded;
                if (!succeeded) {
                    snsEndpointManager.scheduleRegistration(forceRegistration);
                }
            }
        } catch (SecurityException e) {
            final int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // Stays -1 if the Play services package is not installed.
            int version = -1;

            // Obtain the Google Play services version number
            try {
                version = this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {}

            // Combines the exception message, the availability code, the compiled library version
            // and the installed version into one recorded throwable.
            Logger.recordException2(new Throwable(e.getMessage() + " Availability [" + availability + "] " +
                    "Lib Version [" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE + "] Version [" + version + "]"));
            registrationSucceeded = false;
        }
    }
}
