package com.solrovia.playfi;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A listener for the 'cancel' button in the PlayFi login dialogs that sends a broadcast when pressed.
 */
class LoginDialogCancelListener implements DialogInterface.OnClickListener {

    // -- Dependencies -- //

    final PlayFiApplication application;
    final LocalBroadcastManager localBroadcastManager;

    // -- Interface Methods -- //

    /**
     * Clears the pending login held in the PlayFiApplication instance and broadcasts that the login dialog was
     * cancelled.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The pending login is cleared before the broadcast, so anything reacting to the cancel
        // already sees no pending login.
        application.clearPendingLogin();
        // Receivers must register for exactly this action string to hear the cancel.
        Intent cancelIntent = new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        localBroadcastManager.sendBroadcast(cancelIntent);
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     *
     * @param application          The parent instance.
     * @param localBroadcastManager The broadcast manager used to send the cancel broadcast.
     */
    LoginDialogCancelListener(PlayFiApplication application,
                              LocalBroadcastManager localBroadcastManager) {
        this.application = application;
        this.localBroadcastManager = localBroadcastManager;
    }
}
