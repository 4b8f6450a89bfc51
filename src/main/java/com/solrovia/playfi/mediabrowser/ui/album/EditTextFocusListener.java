/*
 * Focus handler that, on every focus change, whether focus was gained or lost, posts a
 * ShowKeyboardRunnable to the edit text's queue. The soft keyboard is therefore requested after
 * the current event has been handled.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * Listener to handle focus for an edit text
 */
class EditTextFocusListener implements View.OnFocusChangeListener {

    final SongsOfAPlaylistFragment fragment;
    final EditText editText;
    final Activity activity;

    EditTextFocusListener(SongsOfAPlaylistFragment fragment, EditText editText, Activity activity) {
        this.fragment = fragment;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.editText.post(new ShowKeyboardRunnable(this));
    }
}
