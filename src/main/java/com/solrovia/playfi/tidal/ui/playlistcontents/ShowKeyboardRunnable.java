/*
 * Asks the input method service, reached through the fragment's theme context, to show the soft
 * keyboard for the name field held by the FocusKeyboardListener; SHOW_IMPLICIT marks the request
 * as not made explicitly by the user.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable used to show the soft keyboard.
 */
class ShowKeyboardRunnable implements Runnable {
    final FocusKeyboardListener focusListener;

    ShowKeyboardRunnable(FocusKeyboardListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager) focusListener.dialog.getThemeContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(focusListener.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
