/*
 * Reacts to any focus change on the playlist name field, whether it gains or loses focus, by
 * posting a ShowKeyboardRunnable to the field so the keyboard request runs after the current
 * event.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.view.View;
import android.widget.EditText;

/**
 * Listens for {@link EditText} focus change and displays the soft keyboard.
 */
class FocusKeyboardListener implements View.OnFocusChangeListener {
    final AddToPlaylistDialogFragment dialog;
    final EditText editText;

    FocusKeyboardListener(AddToPlaylistDialogFragment dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new ShowKeyboardRunnable(this));
    }
}
