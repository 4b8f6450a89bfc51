/*
 * Key listener for the login wait dialog that swallows Back and Search presses, so those keys
 * cannot close the non-cancelable progress dialog.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final CreateAccountFragment fragment;

    BackKeyListener(CreateAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the event; every other key is passed on by returning false.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return false;
        }
    }
}
