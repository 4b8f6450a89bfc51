/*
 * Key handler for the non-cancelable sign-out dialog: it swallows the search key, and turns the
 * back key into a manual dismiss that also nulls the fragment's dialog field.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SignOutKeyListener implements DialogInterface.OnKeyListener {
    private final AmazonSettingsFragment fragment;

    SignOutKeyListener(AmazonSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface aDialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            aDialog.dismiss();
            fragment.dialog = null;
            return true;
        }
        // Any other key is left to the dialog's default handling.
        return false;
    }
}
