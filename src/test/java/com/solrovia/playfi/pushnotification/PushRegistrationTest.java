/*
 * Checks PushNotificationRegisterService by building it with Robolectric and calling onHandleWork
 * directly with a force flag, then looks at which service the application shadow records as
 * started. setUp installs AndroidKeyStoreStandIn, makes sure the push channel exists and empties
 * the started-service queue, so getNextStartedService shows only what the test's own call started.
 * The push preference in AppSession decides whether registration happens at all. The locale test
 * instead sends a broadcast and reads the pending job from the JobScheduler shadow.
 */
package com.solrovia.playfi.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.pushnotification.adm.PlayFiAmazonMessageHandlerService;
import com.solrovia.playfi.stubs.security.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration on a phone without Google Play services (this host): it goes to Amazon Device
 * Messaging, whose handler service is started with the caller's force flag; a change of the phone's
 * language queues a forced registration; with push turned off nothing registers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static final String PUSH_PREFERENCE = "com.solrovia.playfi.preference.push_notification_preference";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // SnsEndpointManager's AWS credential store keeps its key in the Android Keystore.
        AndroidKeyStoreStandIn.install();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing, so setUp does not depend on whether the app's
        // start already made it.
        if (notificationManager.getNotificationChannel("push_notification_channel_id") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("push_notification_channel_id", "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Services the app's start may have started are not this test's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drained
        }
    }

    private static void register(boolean force) {
        // create() attaches the service; onHandleWork is then called directly on the test thread
        // instead of through a job queue.
        PushNotificationRegisterService service = Robolectric.buildService(PushNotificationRegisterService.class).create().get();
        service.onHandleWork(new Intent().putExtra("force_registration_intent_extra", force));
    }

    @Test
    public void withoutGooglePlayRegistrationStartsTheAmazonMessagingHandler() {
        // Push must be on for the registration to go ahead; the last test covers the off case.
        AppSession.getInstance().setBooleanPreference(PUSH_PREFERENCE, true);

        register(true);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayFiAmazonMessageHandlerService.class.getName(), started.getComponent().getClassName());
        // The force flag given to register must reach the handler service's intent unchanged.
        assertTrue(started.getBooleanExtra("force_registration_intent_extra", false));
    }

    @Test
    public void aLocaleChangeQueuesAForcedRegistration() {
        AppSession.getInstance().setBooleanPreference(PUSH_PREFERENCE, true);

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper delivers the broadcast to its receiver before the job is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // getPendingJob returns null when no job has that id, so a missing registration fails on
        // the next line with a NullPointerException.
        JobInfo job = shadowOf((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(16);
        assertEquals(PushNotificationRegisterService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void withPushTurnedOffNothingRegisters() {
        // Set to false explicitly instead of being left at its default.
        AppSession.getInstance().setBooleanPreference(PUSH_PREFERENCE, false);

        register(true);

        // Null means that even a forced call starts no service while push is off.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
