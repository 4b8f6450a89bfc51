/*
 * Chooses a push provider from Google Play services availability and starts registration with it,
 * falling back to a scheduled retry. Availability sets one of three flags. Google enqueues
 * PlayFiRegistrationIntentService, Amazon starts the ADM message handler and registers the ADM id,
 * and the general flag hands the work to SnsEndpointManager.scheduleRegistration. The force flag
 * from the incoming intent is passed on to whichever path runs.
 */
package com.solrovia.playfi.pushnotification;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pushnotification.adm.PlayFiAmazonMessageHandlerService;
import com.solrovia.playfi.pushnotification.gcm.PlayFiRegistrationIntentService;
import com.solrovia.playfi.widget.job.JobSchedulerHelper;

public class PushNotificationRegisterService extends JobIntentService {
    private SnsEndpointManager registrationManager;

    @Override
    protected void onHandleWork(Intent intent) {
        // exit if push notifications are currently disabled
        if (!SnsEndpointManager.isPushEnabled(this, false)) return;

        boolean forceRegistration = intent.getBooleanExtra("force_registration_intent_extra", false);
        com.google.android.gms.common.GoogleApiAvailability googleApi = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int response = googleApi.isGooglePlayServicesAvailable(this);
        // The switch sets exactly one flag; the ADM check below can move general to Amazon, and a
        // failed ADM registration can set general again.
        boolean scheduleGeneral = false;
        boolean scheduleGoogle = false;
        boolean scheduleAmazon = false;
        switch (response) {
            case ConnectionResult.SUCCESS:
                scheduleGoogle = true;
                break;
            // These codes mean Play services is installed but not usable now, so registration is
            // retried later unless ADM can be used.
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                scheduleGeneral = true;
                break;
            default:
                // Any other code, such as SERVICE_MISSING, selects Amazon; if ADM is also
                // unavailable, no branch below runs and nothing is scheduled.
                scheduleAmazon = true;
        }

        // Example: SERVICE_UPDATING with ADM available goes to the Amazon branch; without ADM it
        // stays general and ends in scheduleRegistration.
        if (scheduleGeneral && AppSession.isAmazonAdmAvailable()) {
            // schedule for amazon instead if google play services is unavailable or out of date
            scheduleGeneral = false;
            scheduleAmazon = true;
        }

        if (scheduleGoogle) {
            // google play services is available
            Intent gcm = new Intent();
            gcm.putExtra("force_registration_intent_extra", forceRegistration);
            JobSchedulerHelper.getInstance(this).enqueue(PlayFiRegistrationIntentService.class,
                    12, gcm);
        } else if (scheduleAmazon && AppSession.isAmazonAdmAvailable()) {
            // start service that will handle the registration & receipt
            Intent amazon = new Intent(this, PlayFiAmazonMessageHandlerService.class);
            amazon.putExtra("force_registration_intent_extra", forceRegistration);
            startService(amazon);

            // register with ADM if there is no registration id yet
            ADM adm = new ADM(this);
            final String regId = adm.getRegistrationId();
            Logger.debug("PushNotificationRegisterService", "Registration Id "
                    + "[" + (regId != null ? "present" : "null") + "]");
            // With no id yet, startRegister begins ADM registration; otherwise the existing id is
            // registered through the endpoint manager right away.
            if (regId == null) {
                adm.startRegister();
            } else {
                boolean fetchedSuccessfully = registrationManager.register(regId, SnsEndpointManager.PushService.ADM, forceRegistration);
                // A failed registration falls through to the scheduled retry below.
                if (!fetchedSuccessfully) {
                    scheduleGeneral = true;
                }
            }
        }

        if (scheduleGeneral) {
            registrationManager.scheduleRegistration(forceRegistration);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onHandleWork, so the manager is set by the time work is handled.
        registrationManager = SnsEndpointManager.getInstance(getApplicationContext());
    }
}
