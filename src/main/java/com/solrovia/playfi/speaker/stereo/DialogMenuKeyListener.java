package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that traps press of the Search key and ignores it.
 */
class DialogMenuKeyListener implements DialogInterface.OnKeyListener {
    final StereoSelectDeviceFragment owner;

    DialogMenuKeyListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    /**
     * Returns true only for the first Search event, so repeats and other keys are left unhandled.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && (event.getRepeatCount() == 0);
    }
}
