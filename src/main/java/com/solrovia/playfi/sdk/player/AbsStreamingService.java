package com.solrovia.playfi.sdk.player;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solrovia.playfi.sdk.controller.ResponseCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base class for streaming services that handles notification display, should be extended for each
 * service that needs to use the same notification mechanism.
 */
public abstract class AbsStreamingService extends Service {
    /**
     * Assigned in onCreate; nothing here may use it before then.
     */
    protected LocalBroadcastManager broadcastManager;
    private BroadcastReceiver notificationReceiver;
    private boolean foregroundStarted;

    /**
     * Captured once at construction and may be null, so every log call below checks for null.
     */
    private final ResponseCallback logger;

    public AbsStreamingService() {
        logger = PlayerSingleton.getInstance().getLogger();
    }

    /**
     * Returns the action for which the update notification receiver is registered. Its broadcasts
     * are handled by {@link #showNotification()}.
     * @return an {@link String} with the action that is used to register for notification updates
     */
    protected abstract String getUpdateAction();

    /**
     * Returns whether or not the service should leave the foreground and stop after the
     * notification was shown
     * @param state {@link PlayerSingleton} instance the notification was taken from
     * @return {@code true} if the service should stop or {@code false} otherwise
     */
    protected boolean shouldStopForeground(PlayerSingleton state) {
        // The default keeps the service in the foreground. Subclasses override this to stop after
        // the notification is shown.
        return false;
    }

    private void registerUpdateNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter(getUpdateAction());
        notificationReceiver = new ServiceStateReceiver(this);
        if (logger != null) logger.onResult("AbsStreamingService registerUpdateNotificationBroadcastReceiver");
        // Relies on broadcastManager already being assigned, which onCreate does first.
        broadcastManager.registerReceiver(notificationReceiver, intentFilter);
    }

    private void unregisterUpdateNotificationReceiver() {
        // Skips unregistering when registration never happened.
        if (notificationReceiver != null) {
            if (logger != null) logger.onResult("AbsStreamingService unregisterUpdateNotificationBroadcastReceiver");
            broadcastManager.unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Becomes true only after startForeground succeeds. Nothing in this class resets it.
     */
    protected final boolean isForegroundStarted() {
        return foregroundStarted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service only supports being started, so any bindService call fails.
        throw new UnsupportedOperationException("Bind not supported");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before registration, which uses the manager.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        notificationReceiver = null;
        registerUpdateNotificationReceiver();
        if (logger != null) logger.onResult("AbsStreamingService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (logger != null) logger.onResult("AbsStreamingService.onStartCommand");
        // Every start command shows the notification again, so repeated starts refresh it.
        showNotification();
        // The system will not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the receiver is removed, so update broadcasts sent during the
        // stop can still reach it.
        PlayerManager.getInstance().stopAll();

        unregisterUpdateNotificationReceiver();

        // true also removes the notification.
        stopForeground(true);

        if (logger != null) logger.onResult("AbsStreamingService.onDestroy");
    }

    protected void showNotification() {
        if (logger != null) logger.onResult("AbsStreamingService.showNotification");

        // Get the notification from the PlayFi PlayerSingleton, if none then return
        final PlayerSingleton state = PlayerSingleton.getInstance();
        final Notification noti = state.getNotification();
        if (noti == null) {
            // Without a notification the service does not enter the foreground.
            return;
        }

        if (logger != null) logger.onResult("AbsStreamingService.showNotification Notification [" + noti + "]");

        try {
            // A fixed id is used, so each call replaces the same notification.
            startForeground(109901, noti);
            // Set only after startForeground returns without throwing.
            foregroundStarted = true;
        } catch (RuntimeException e) {
            if (logger != null) {
                Runtime runtime = Runtime.getRuntime();
                // Memory figures are logged for diagnosis, then the exception is rethrown
                // unchanged.
                logger.onResult("Memory : Max [" + runtime.maxMemory() + "] Free [" + runtime.freeMemory() + "] Total [" + runtime.totalMemory() + "]");
            }
            throw e;
        }

        // Leave the foreground and stop the service if the subclass asks for it
        if (shouldStopForeground(state)) {
            // Removes the notification that was just shown, then ends the service.
            stopForeground(true);
            stopSelf();
        }
    }
}
