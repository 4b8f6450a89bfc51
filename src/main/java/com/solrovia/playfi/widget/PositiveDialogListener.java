/*
 * Handles OK on the rationale dialog: clears rationaleShown, stores true under the rationale
 * preference key, then has the helper request the permissions.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

import com.solrovia.playfi.AppSession;

class PositiveDialogListener implements DialogInterface.OnClickListener {

    final ConfirmDialogRunnable owner;


    PositiveDialogListener(ConfirmDialogRunnable owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        RuntimePermissionsHelper runtimePermissionsHelper = owner.host;
        runtimePermissionsHelper.rationaleShown = false;
        // The preference is written before the request starts, so the stored choice is already set
        // by the time the request runs.
        AppSession.getInstance().setBooleanPreference(runtimePermissionsHelper.rationalePreferenceKey, true);
        runtimePermissionsHelper.requestPermissions();
    }
}
