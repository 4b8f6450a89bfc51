/*
 * Handles Cancel on the rationale dialog: clears the helper's rationaleShown flag, stores false
 * under its rationale preference key and calls notifyCallbackGranted without requesting
 * permissions.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

import com.solrovia.playfi.AppSession;

class NegativeDialogListener implements DialogInterface.OnClickListener {

    final ConfirmDialogRunnable owner;


    NegativeDialogListener(ConfirmDialogRunnable owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        RuntimePermissionsHelper runtimePermissionsHelper = owner.host;
        runtimePermissionsHelper.rationaleShown = false;
        AppSession.getInstance().setBooleanPreference(runtimePermissionsHelper.rationalePreferenceKey, false);
        runtimePermissionsHelper.notifyCallbackGranted();
    }
}
