/*
 * Posted by FocusKeyboardListener, it gets the input method service from the owner's context and
 * asks it to show the keyboard for that listener's edit field.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final FocusKeyboardListener focusHolder;

    ShowKeyboardRunnable(FocusKeyboardListener focusHolder) {
        this.focusHolder = focusHolder;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.focusHolder.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case no keyboard request is made.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this.focusHolder.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
