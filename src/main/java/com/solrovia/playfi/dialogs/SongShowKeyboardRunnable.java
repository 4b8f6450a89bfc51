/*
 * Shows the soft keyboard for the focus listener's EditText; SongEditTextFocusListener posts it to
 * that view's queue once the field gains focus.
 */
package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class SongShowKeyboardRunnable implements Runnable {
    final SongEditTextFocusListener focusListener;

    SongShowKeyboardRunnable(SongEditTextFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) focusListener.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        imm.showSoftInput(focusListener.text, InputMethodManager.SHOW_IMPLICIT);
    }
}
