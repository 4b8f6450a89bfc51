/*
 * On every focus change of a PlaylistDialogs view, gained or lost, posts a ShowKeyboardRunnable to
 * the edit text's queue, so the keyboard request runs after the current event.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.EditText;

class SearchFocusChangeListener implements View.OnFocusChangeListener {

    final PlaylistDialogs owner;
    final EditText editText;

    SearchFocusChangeListener(PlaylistDialogs owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new ShowKeyboardRunnable(this));
    }
}
