/*
 * Raises the soft keyboard for the EditText of its EditTextFocusListener. It uses that listener's
 * context to reach the input method service.
 */
package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable{
    // A runnable which show the soft Keyboard
    final EditTextFocusListener focusListener;
    ShowKeyboardRunnable(EditTextFocusListener focusListener){this.focusListener = focusListener;}

    @Override
    public void run() {
        // Runs after the posted message is handled, once the focus change has settled.
        InputMethodManager keyBoardManager = (InputMethodManager) focusListener.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyBoardManager.showSoftInput(focusListener.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
