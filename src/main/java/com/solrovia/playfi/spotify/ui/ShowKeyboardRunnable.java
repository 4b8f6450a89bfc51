package com.solrovia.playfi.spotify.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted to the fragment's view, so focus and the soft keyboard are requested later on the UI
 * thread, after onActivityCreated() has cleared focus.
 */
class ShowKeyboardRunnable implements Runnable {

    final SpotifyGroupNameFragment fragment;

    ShowKeyboardRunnable(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.nameEdit.requestFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1 = InputMethodManager.SHOW_IMPLICIT
        inputMethodManager.showSoftInput(fragment.nameEdit, 1);
    }
}
