package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable to show the on-screen keyboard.
 */
class ShowKeyboardRunnable implements Runnable {
    final RearChannelRenameFragment fragment;

    /**
     * Get a reference to the fragment from which the rename dialog was brought up.
     *
     * @param fragment The fragment starting the ShowKeyboardRunnable instance.
     */
    ShowKeyboardRunnable(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Focus comes first, because showSoftInput acts on the focused view.
        fragment.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system hide the keyboard again on its own.
        imm.showSoftInput(fragment.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
