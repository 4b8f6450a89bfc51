/*
 * Signals, through a local broadcast with the delete-for-update-complete action, that a rear
 * delete has finished, then stops the owning notification service with stopSelf, using the service
 * itself as the context for the broadcast manager.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts that the rear delete for update is complete and stops the service.
 */
class RearDeleteCompleteRunnable implements Runnable {

    final RearDeleteNotificationService service;

    RearDeleteCompleteRunnable(RearDeleteNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.delete_for_update_complete");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        // The broadcast is sent first, while the service is still running.
        service.stopSelf();
    }
}
