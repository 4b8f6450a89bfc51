/*
 * Starts the channel switch for the edit fragment's current device when the switch confirmation's
 * OK button is pressed, and does nothing while the device is null.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

class SwitchConfirmListener implements DialogInterface.OnClickListener {
    final StereoEditFragment fragment;

    SwitchConfirmListener(StereoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (fragment.device != null) {
            fragment.startSwitchPairing(fragment.device);
        }
    }
}
