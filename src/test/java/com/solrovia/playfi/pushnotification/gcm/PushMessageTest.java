/*
 * Feeds RemoteMessage objects built from key and value pairs into
 * PlayFiGcmListenerService.onMessageReceived and inspects the notification posted under
 * NOTIFICATION_ID. tap() acts out a tap: it takes the intent saved in the notification's content
 * PendingIntent, passes it to PlayFiNotificationActionHandlerReceiver, and returns the activity
 * the receiver started. Versioned messages carry protocol_version, action and description, while a
 * message with only a message key is the plain kind. The last two tests expect no notification at
 * all.
 */
package com.solrovia.playfi.pushnotification.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.pushnotification.handler.PushNotificationWebViewActivity;
import com.solrovia.playfi.pushnotification.handler.PlayFiNotificationActionHandlerReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message arriving through Firebase: it shows its notification, and tapping the
 * notification opens the message's link (in a custom tab for a web-view message), the app's store
 * page for an update prompt, or the app for a plain message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Every test reads the posted notification under this one id.
     */
    private static final int NOTIFICATION_ID = 208901;

    private Context context;
    private NotificationManager notificationManager;
    private PlayFiGcmListenerService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only when missing, so the posted notification has its channel.
        if (notificationManager.getNotificationChannel("push_notification_channel_id") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("push_notification_channel_id", "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setupService runs onCreate, so the listener is ready for onMessageReceived.
        service = Robolectric.setupService(PlayFiGcmListenerService.class);
    }

    /**
     * Pairs are read two at a time: for example, ("action", "x", "url", "y") adds action=x and
     * url=y. An odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /** Taps the notification: its content intent is a broadcast to the action receiver. */
    private Intent tap(Notification notification) {
        // The saved intent is the broadcast that the PendingIntent would send.
        Intent tapIntent = shadowOf(notification.contentIntent).getSavedIntent();
        new PlayFiNotificationActionHandlerReceiver().onReceive(context, tapIntent);
        // The receiver is given the application context, so what it starts is read back from the
        // application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linkMessageShowsItsTextAndItsTapOpensTheLink() {
        service.onMessageReceived(message("protocol_version", "1.1", "action", "launch_external_browser",
                "url", "https://news.example/new-speakers", "description", "Meet the new speakers"));

        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        // The notification text is the message's description field.
        assertEquals("Meet the new speakers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = tap(notification);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/new-speakers", opened.getDataString());
    }

    @Test
    public void updatePromptForANewerVersionOpensTheStorePage() {
        service.onMessageReceived(message("protocol_version", "1.1", "action", "prompt_app_update",
                "app_version", "8000000", "description", "A new version is ready"));

        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        assertEquals("A new version is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = tap(notification);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The store link is built from the running app's package name, so it matches whatever
        // package the tests run under.
        assertEquals("market://details?id=" + context.getPackageName(), opened.getDataString());
    }

    @Test
    public void plainMessageShowsItsTextAndItsTapOpensTheApp() {
        service.onMessageReceived(message("message", "Your speakers are up to date"));

        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        assertEquals("Your speakers are up to date", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A plain message's content intent names MainActivity directly, so no tap through the
        // receiver is needed.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void webViewMessageTapOpensTheLinkInACustomTab() {
        service.onMessageReceived(message("protocol_version", "1.2", "action", "launch_internal_webview",
                "url", "https://news.example/offers", "description", "This week's offers"));

        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        assertEquals("This week's offers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tapIntent = shadowOf(notification.contentIntent).getSavedIntent();
        // Here the content intent starts PushNotificationWebViewActivity, so the test builds that
        // activity with the intent instead of going through the receiver.
        PushNotificationWebViewActivity tab = Robolectric.buildActivity(PushNotificationWebViewActivity.class, tapIntent).setup().get();
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/offers", opened.getDataString());
        // The session extra marks a custom tabs intent; the activity finishes right after starting
        // it.
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(tab.isFinishing());
    }

    @Test
    public void updatePromptForTheInstalledVersionShowsNothing() {
        // The same update prompt as above but with this app_version; the test expects nothing to
        // be posted for it.
        service.onMessageReceived(message("protocol_version", "1.1", "action", "prompt_app_update",
                "app_version", "7001227", "description", "A new version is ready"));

        // getNotification returns null when nothing was posted under the id.
        assertNull(shadowOf(notificationManager).getNotification(NOTIFICATION_ID));
    }

    @Test
    public void linkMessageWithoutItsUrlShowsNothing() {
        // The same link message as the first test but without url, and in this case nothing is
        // posted.
        service.onMessageReceived(message("protocol_version", "1.1", "action", "launch_external_browser",
                "description", "Meet the new speakers"));

        assertNull(shadowOf(notificationManager).getNotification(NOTIFICATION_ID));
    }
}
