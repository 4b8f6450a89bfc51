/*
 * Starts a login attempt from the keyboard when the field's Done or Go action fires, or on an
 * Enter key press.
 */
package com.solrovia.playfi.pandora.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final PresetLoginDialogFragment owner;

    SearchEditorActionListener(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            owner.attemptLogin();
            return true;
        }
        return false;
    }

}
