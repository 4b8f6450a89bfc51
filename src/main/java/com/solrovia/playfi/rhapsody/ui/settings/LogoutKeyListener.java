/*
 * Key handler for the non-cancelable logout dialog: search is consumed with no effect, back
 * dismisses the dialog and clears the fragment's dialog field, and any other key returns false so
 * default handling applies.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LogoutKeyListener implements DialogInterface.OnKeyListener {

    final SettingsFragment fragment;

    LogoutKeyListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Swallow the search key
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key dismisses the dialog
            dialog.dismiss();
            fragment.dialog = null;
            return true;
        }

        return false;
    } // End onKey
}
