/*
 * Focus listener for the name field that posts a ShowKeyboardRunnable on every focus change,
 * gained or lost. Posting runs the request later on the UI thread, not inside the focus callback.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.view.View;
import android.widget.EditText;

class FocusShowKeyboardListener implements View.OnFocusChangeListener {

    final AddToPlaylistFragment fragment;
    final EditText editText;

    FocusShowKeyboardListener(AddToPlaylistFragment fragment, EditText text) {
        this.fragment = fragment;
        this.editText = text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final EditText ed = this.editText;
        ed.post(new ShowKeyboardRunnable(this));
    }

}
