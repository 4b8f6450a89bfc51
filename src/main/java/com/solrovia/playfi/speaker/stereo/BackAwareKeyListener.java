package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener that handles the Search and Back keys.
 */
class BackAwareKeyListener implements DialogInterface.OnKeyListener {
    final StereoSelectDeviceFragment owner;

    BackAwareKeyListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    /**
     * Only the first event of each key is acted on, and repeats fall through. After the pop, Back
     * still reaches the dialog's own handling.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Trap search key press and ignore it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && (event.getRepeatCount() == 0)) {
            return true;
        }

        // Back key returns to the module fragment without consuming the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getRepeatCount() == 0)) {
            owner.popToModuleFragment();
        }
        return false;
    }
}
