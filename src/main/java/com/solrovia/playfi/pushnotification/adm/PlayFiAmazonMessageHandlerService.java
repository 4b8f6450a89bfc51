/*
 * Receives Amazon Device Messaging callbacks: message extras go to PushDispatcher, and
 * registration IDs go to SnsEndpointManager as ADM endpoints. When registering or deleting an
 * endpoint returns false, a later retry or unsubscribe is scheduled. onStartCommand records a
 * force request from the start intent, and the next onRegistered reads and clears it under the
 * same lock. onCreate must run before any callback, because it is the only place that sets
 * pushRegistrar.
 */
package com.solrovia.playfi.pushnotification.adm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pushnotification.SnsEndpointManager;
import com.solrovia.playfi.pushnotification.handler.protocol.PushDispatcher;

/**
 * Handling messages from ADM
 */

public class PlayFiAmazonMessageHandlerService extends ADMMessageHandlerBase {
    /**
     * Receives ADM's registration and message broadcasts and hands them to this service.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            super(PlayFiAmazonMessageHandlerService.class);
        }
    }

    /**
     * Null until onCreate runs; onRegistered and onUnregistered use it without a null check.
     */
    private SnsEndpointManager pushRegistrar;
    /**
     * Set when a starting intent requests a forced registration in onStartCommand and cleared once
     * a registration callback reads it. It stays false until an intent sets it.
     */
    private boolean forceRegistration;

    public PlayFiAmazonMessageHandlerService() {
        super(PlayFiAmazonMessageHandlerService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pushRegistrar = SnsEndpointManager.getInstance(this.getApplicationContext());
    }
    
    @Override
    protected void onMessage(final Intent intent) {
        PushDispatcher.dispatch(this, intent.getExtras());
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
        Logger.error("PlayFiAmazonMessageHandler", "Registration Id [" + newRegistrationId + "]");
        final boolean force;
        // The flag is read and cleared as one step, so one force request applies to a single
        // registration call.
        synchronized (this) {
            force = forceRegistration;
            forceRegistration = false;
        }
        // A false result from register leads to a scheduled retry that carries the same force
        // value.
        if(!pushRegistrar.register(newRegistrationId, SnsEndpointManager.PushService.ADM, force)) {
            pushRegistrar.scheduleRegistration(force);
        }
    }

    @Override
    protected void onRegistrationError(final String error) {
        Logger.error("PlayFiAmazonMessageHandler", "ADM Registration Failed [" + error + "]");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The intent can be null, for example when the system restarts the service. In that case
        // the flag is left as it is.
        if (intent != null && intent.getBooleanExtra("force_registration_intent_extra",false)) {
            synchronized (this) {
                this.forceRegistration = true;
            }
        }

        // The base class still receives every start, whether or not the force extra was present.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        // If deleting the endpoint now returns false, an unsubscribe for the same old ID is
        // scheduled for later.
        if(!pushRegistrar.deleteEndpoint(oldRegistrationId)) {
            pushRegistrar.scheduleUnsubscribe(oldRegistrationId);
        }
    }
}
