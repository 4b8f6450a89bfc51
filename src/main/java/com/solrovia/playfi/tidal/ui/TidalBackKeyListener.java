package com.solrovia.playfi.tidal.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key filter for dialogs; returning true marks a key as handled.
 */
class TidalBackKeyListener implements DialogInterface.OnKeyListener {
    final TidalActivity activity;

    TidalBackKeyListener(TidalActivity activity) {
        this.activity = activity;
    }

    // Consumes search and back key presses so the dialog cannot be dismissed by them
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any other key returns false and keeps the dialog's normal handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
    }
}
