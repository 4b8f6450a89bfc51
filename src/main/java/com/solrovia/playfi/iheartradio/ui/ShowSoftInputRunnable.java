/*
 * Shows the soft keyboard implicitly for a SoftInputFocusListener's edit text, using the input
 * method manager held by that listener's owning fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {

    final SoftInputFocusListener owner;

    ShowSoftInputRunnable(SoftInputFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.inputMethodManager.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
