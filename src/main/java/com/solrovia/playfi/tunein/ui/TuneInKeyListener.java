package com.solrovia.playfi.tunein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TuneInKeyListener implements DialogInterface.OnKeyListener {

    final TuneInActivity activity;

    TuneInKeyListener(final TuneInActivity activity) {

        this.activity = activity;
    }

    // Consumes search and back key presses so the dialog stays open.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both key-down and key-up are consumed because the event is not inspected. Other keys
        // return false and get default handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
    }
}
