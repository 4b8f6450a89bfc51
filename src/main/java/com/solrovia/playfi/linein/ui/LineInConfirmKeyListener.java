/*
 * Key listener for line-in dialogs that consumes only the first press of the search key by
 * returning true. Repeated presses and every other key return false, so the dialog handles them as
 * usual.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

/**
 * {@link DialogInterface.OnKeyListener} for Line In fragments.
 */
class LineInConfirmKeyListener implements DialogInterface.OnKeyListener {
    @NonNull
    final LineInSetupFragment owner;

    LineInConfirmKeyListener(@NonNull LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            // Consume the first search key press
            return true;
        }
        return false;
    }
}
