package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the 'works with alexa' dialog that consumes the Search key.
 */
class StereoNameMenuKeyListener implements DialogInterface.OnKeyListener {
    final StereoNameFragment owner;

    StereoNameMenuKeyListener(StereoNameFragment owner) {
        this.owner = owner;
    }

    /**
     * Consumes only the first Search key event. Repeats and every other key go to the dialog's
     * normal handling.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
