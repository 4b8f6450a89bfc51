/*
 * Handles the dialog's positive button by switching on the fragment's error type and sending each
 * type's navigation broadcast, then dismisses the dialog and clears the fragment's reference.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;

class AlertPositiveListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;

    AlertPositiveListener(AlertDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // errorType is non-null here, because the fragment attaches this listener only when
        // errorType is set.
        switch (this.dialog.errorType) {
            case GENERAL_ERROR:
                Intent intent = new Intent("com.solrovia.playfi.soundmachine.navigate_back_to_main_menu");
                this.dialog.broadcastManager.sendBroadcast(intent);
                break;
            case LOGOUT:
                intent = new Intent("com.solrovia.playfi.soundmachine.log_out");
                this.dialog.broadcastManager.sendBroadcast(intent);
                break;
            case AUTO_LOGIN_FAILURE:
                // Requires the fragment to still be attached, because getActivity() supplies the
                // context for the preferences. Both stored credential entries are written as null
                // before the login screen is requested.
                SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(this.dialog.getActivity().getApplicationContext());
                preferences.putString("com.solrovia.playfi.sdk.soundmachine.username", null);
                preferences.putString("com.solrovia.playfi.sdk.soundmachine.password", null);
                intent = new Intent("com.solrovia.playfi.soundmachine.login_fragment");
                this.dialog.broadcastManager.sendBroadcast(intent);
                break;
            case RESET_PASSWORD:
                intent = new Intent("com.solrovia.playfi.soundmachine.login_fragment");
                this.dialog.broadcastManager.sendBroadcast(intent);
                break;
            case DEVICE_IN_USE:
                // Playback resumes on a separate thread while the pop request is broadcast right
                // away; the thread reports its own outcome through later broadcasts.
                new Thread(new NowPlayingLauncher(this)).start();
                intent = new Intent("com.solrovia.playfi.soundmachine.pop_now_playing_fragment");
                this.dialog.broadcastManager.sendBroadcast(intent);
                break;
            case INVALID_AUTH:
                // The browse target comes from the MethodParameters singleton, not from this
                // dialog's arguments.
                this.dialog.launchBrowseFragment();
                break;
            default:
        }

        dialog.dismiss();
        this.dialog.alertDialog = null;
    }
}
