/*
 * Asks the KeyboardFocusListener's input method manager to show the soft keyboard for that
 * listener's edit text, with the implicit flag.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable2 implements Runnable {

    final KeyboardFocusListener owner;

    ShowKeyboardRunnable2(KeyboardFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.inputMethod.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
