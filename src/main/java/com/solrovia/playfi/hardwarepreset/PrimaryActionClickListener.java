package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts the sign-in flow on the host fragment.
 */
class PrimaryActionClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetFragment2 host;

    PrimaryActionClickListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so any button wired to this listener starts
        // sign-in.
        host.startSignIn();
    }
}
