/*
 * Cancel-button handler for the logout dialog: it dismisses the dialog and clears the fragment's
 * dialog field, so saveResults no longer records it as open.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    LogoutCancelListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.dialog = null;
    }
}
