/*
 * Confirm-button handler for the logout dialog: it broadcasts the log_out action through the
 * fragment's broadcast manager and clears the fragment's dialog field.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    LogoutConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Broadcast log out request
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.log_out");
        fragment.getBroadcastManager().sendBroadcast(intent);
        fragment.dialog = null;
    }
}
