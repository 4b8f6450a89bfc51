/*
 * Runnable posted by EditTextFocusListener that gets the input method service from the listener's
 * activity and asks it to show the soft keyboard for the listener's edit text.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final EditTextFocusListener listener;

    ShowKeyboardRunnable(EditTextFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        InputMethodManager keyboard = (InputMethodManager)listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(listener.editText, 1);
    }
}
