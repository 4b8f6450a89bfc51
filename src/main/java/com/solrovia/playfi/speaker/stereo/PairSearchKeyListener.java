/*
 * Dialog key listener that swallows the first search key press and nothing else.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Search key listener for a progress dialog.
 */
class PairSearchKeyListener implements DialogInterface.OnKeyListener {
    final StereoEditFragment owner;

    PairSearchKeyListener(StereoEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Zero repeat count limits this to the initial key-down; held-key repeats are not
        // consumed.
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
