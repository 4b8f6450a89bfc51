package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

/**
 * Click listener that pops back to the module fragment.
 */
class BackClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;

    BackClickListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    /**
     * Any button wired to this pops to the module fragment, and the dialog closes too.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.popToModuleFragment();
    }
}
