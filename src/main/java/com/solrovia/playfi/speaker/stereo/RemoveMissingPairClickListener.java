/*
 * Continue-button handler of the missing-speaker dialog that starts deleting the fragment's
 * selected pair, and does nothing when no pair is selected.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

class RemoveMissingPairClickListener implements DialogInterface.OnClickListener {

    // Fragment class instance where it is instantiated
    final private StereoSetupFragment fragment;

    RemoveMissingPairClickListener(StereoSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (fragment.deleteDevice != null) {
            fragment.startPairOperation(fragment.deleteDevice);
        }
    }
}
