/*
 * For a dialog, true is returned only when the key is search and its repeat count is zero,
 * swallowing that event; other keys and auto-repeats return false.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key.
 */
class SplashScreenDialogKeyListener implements DialogInterface.OnKeyListener {

    final AlexaSplashScreenFragment fragment;

    SplashScreenDialogKeyListener(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
