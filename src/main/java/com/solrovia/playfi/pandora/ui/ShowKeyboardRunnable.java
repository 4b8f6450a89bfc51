/*
 * Asks the input method service held by the alert fragment to show the soft keyboard for the
 * rename field, as an implicit request.
 */
package com.solrovia.playfi.pandora.ui;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final EditTextFocusListener owner;

    ShowKeyboardRunnable(EditTextFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.inputMethodManager.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
