package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SkipLimitKeyListener implements DialogInterface.OnKeyListener {
    final SkipLimitDialogFragment dialog;

    SkipLimitKeyListener(SkipLimitDialogFragment dialog) {
        this.dialog = dialog;
    }

    // consumes the search and back keys so they don't dismiss the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True for both key-down and key-up, so neither action of these keys reaches the dialog.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }
}
