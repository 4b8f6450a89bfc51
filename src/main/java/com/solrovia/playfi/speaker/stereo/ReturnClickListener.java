package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * Click listener that starts removing the pairing of the device marked for deletion.
 */
class ReturnClickListener implements DialogInterface.OnClickListener {
    final StereoSetupFragment owner;

    ReturnClickListener(StereoSetupFragment owner) {
        this.owner = owner;
    }

    /**
     * Reads deleteDevice at click time, not at construction. If it is null, the click does
     * nothing.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (owner.deleteDevice != null) {
            owner.startRemovePairing(owner.deleteDevice);
        }
    }
}
