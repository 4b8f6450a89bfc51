package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.view.View;
import android.widget.EditText;

/**
 * {@link View.OnFocusChangeListener} that causes the soft keyboard to be shown for the specified {@link EditText} when its focus changes.
 */
class EditTextFocusListener implements View.OnFocusChangeListener {
    final PlaylistActionFragment owner;
    final EditText editText;

     EditTextFocusListener(PlaylistActionFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    /**
     * Posting lets the request run after the focus change is handled. It fires on losing focus
     * too, since hasFocus is not checked.
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Post the request to show the soft keyboard
        editText.post(new ShowKeyboardRunnable2(this));
    }
}
