/*
 * Key listener for the "more speakers needed" dialog that consumes only the first search key
 * press. Repeats and all other keys return false, so the dialog handles them itself.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

/**
 * {@link DialogInterface.OnKeyListener} for Line In fragments.
 */
class MoreSpeakersKeyListener implements DialogInterface.OnKeyListener {
    @NonNull
    final LineInNoDeviceFragment fragment;

    MoreSpeakersKeyListener(@NonNull LineInNoDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }
}
