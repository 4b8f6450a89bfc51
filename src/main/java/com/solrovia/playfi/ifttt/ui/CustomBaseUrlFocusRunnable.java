/*
 * Shows the soft keyboard for the fragment's mEditText when run, getting the input method service
 * from the fragment's host activity.
 */
package com.solrovia.playfi.ifttt.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class CustomBaseUrlFocusRunnable implements Runnable {

    final IFTTTCustomBaseUrlFragment fragment;

    CustomBaseUrlFocusRunnable(IFTTTCustomBaseUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // The fragment may have no activity by the time the posted runnable runs, and then nothing
        // happens.
        if (activity != null) {
            InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(fragment.mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
