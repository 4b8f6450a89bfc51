package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OnKeyListener used to consume the search key
 */
class MenuKeyListener implements DialogInterface.OnKeyListener {

    final LearnMoreFragment fragment;

    MenuKeyListener(LearnMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Every key other than search, back included, returns false and keeps the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Consume the key only if it is not a repeat
            return event.getRepeatCount() == 0;
        }
        return false;
    }
}
