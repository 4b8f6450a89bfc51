/*
 * Runnable posted by the focus listener that asks the owner's input method manager to show the
 * soft keyboard for that listener's edit text, with the implicit flag.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable2 implements Runnable {
    final EditTextFocusListener listener;

    ShowKeyboardRunnable2(EditTextFocusListener editTextFocusListener) {
        this.listener = editTextFocusListener;
    }


    @Override
    public void run() {
        listener.owner.inputMethodManager.showSoftInput(listener.editText,
            InputMethodManager.SHOW_IMPLICIT);
    }
}
