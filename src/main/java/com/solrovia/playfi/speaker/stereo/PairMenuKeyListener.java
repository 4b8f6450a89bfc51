/*
 * Dialog key listener for the stereo setup screen that consumes non-repeated Search key events and
 * returns false for every other key, leaving those to the dialog.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener that traps the Search key.
 */
class PairMenuKeyListener implements DialogInterface.OnKeyListener {
    final StereoSetupFragment owner;

    PairMenuKeyListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
