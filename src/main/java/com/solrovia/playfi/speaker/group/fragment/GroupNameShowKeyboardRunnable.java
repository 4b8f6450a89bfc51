/*
 * Runs from a post on the fragment's view. It gives focus to the name field and asks the input
 * method to show the soft keyboard with SHOW_IMPLICIT, a request the system may decline because
 * the user did not ask for input directly.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class GroupNameShowKeyboardRunnable implements Runnable {

    final GroupNameFragment fragment;

    GroupNameShowKeyboardRunnable(GroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.nameEditText.requestFocus();
        Activity activity = fragment.getActivity();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
    }

}
