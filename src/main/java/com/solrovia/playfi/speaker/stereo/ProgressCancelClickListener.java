/*
 * Dialog button listener that starts removal of the owning StereoEditFragment's pairing for its
 * current device.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to the owning {@link StereoEditFragment}.
 */
class ProgressCancelClickListener implements DialogInterface.OnClickListener {
    final StereoEditFragment owner;

    ProgressCancelClickListener(StereoEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The device is read when the click happens; when it is null the click does nothing,
        // whatever button was pressed.
        if (this.owner.device != null) {
            this.owner.startPairingRemoval(this.owner.device);
        }
    }
}
