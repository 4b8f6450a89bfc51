/*
 * Click handler for dialog buttons that performs no work when clicked, leaving the dialog's own
 * handling as the only effect.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
class NeutralClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;

    NeutralClickListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
