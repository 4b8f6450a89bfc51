/*
 * Asks the input method manager, obtained from the dialog's theme context, to show the soft
 * keyboard for the focus listener's input field.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * This runnable shows the keyboard for the playlist name input.
 */
class ShowKeyboardRunnable implements Runnable {

    final PlaylistFocusListener owner;

    ShowKeyboardRunnable(PlaylistFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs after being posted to the view, so the input is attached when the keyboard is
        // requested.
        InputMethodManager imm = (InputMethodManager) owner.dialog.getThemeContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.input, InputMethodManager.SHOW_IMPLICIT);
    }
}
