/*
 * Dialog key listener that consumes Search key events with a repeat count of zero, both press and
 * release. Repeated Search events and all other keys return false and go to default handling.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the Search key.
 */
class OwnerMenuKeyListener implements DialogInterface.OnKeyListener {
    final StereoSelectDeviceFragment owner;

    OwnerMenuKeyListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && (event.getRepeatCount() == 0);
    }
}
