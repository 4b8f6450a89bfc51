/*
 * Asks the input method manager, through the fragment's theme context, to show the soft keyboard
 * for the listener's EditText. SHOW_IMPLICIT marks the request as not made directly by the user,
 * so the system may skip it.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final FocusShowKeyboardListener listener;

    ShowKeyboardRunnable(FocusShowKeyboardListener l) {
        listener = l;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager) listener.fragment.getThemeContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(listener.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
