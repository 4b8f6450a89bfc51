/*
 * Asks the input method to show the soft keyboard for CustomNameFragment's name field.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final CustomNameFragment fragment;

    ShowKeyboardRunnable(CustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // Skipped when the fragment has no activity at run time, so a detached fragment shows
        // nothing.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without marking it as a request the user made.
            imm.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
