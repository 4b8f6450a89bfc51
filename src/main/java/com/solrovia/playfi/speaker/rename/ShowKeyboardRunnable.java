/*
 * Asks the input method manager to show the soft keyboard for the fragment's name field. If the
 * fragment has no activity when this runs, nothing happens. SHOW_IMPLICIT marks the request as not
 * made explicitly by the user.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final RenameCustomNameFragment fragment;

    ShowKeyboardRunnable(RenameCustomNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
