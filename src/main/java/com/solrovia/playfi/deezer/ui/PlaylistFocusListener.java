package com.solrovia.playfi.deezer.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * This listener responds to focus changes in the edit text. On any focus change it posts a
 * runnable to the view that shows the keyboard.
 */
class PlaylistFocusListener implements View.OnFocusChangeListener {

    final AddToPlaylistDialogFragment dialog;
    final AppCompatEditText input;

    PlaylistFocusListener(AddToPlaylistDialogFragment dialog, AppCompatEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Posting defers the keyboard until the view has finished handling focus. It is posted on
        // both gaining and losing focus.
        input.post(new ShowKeyboardRunnable(this));
    }
}
