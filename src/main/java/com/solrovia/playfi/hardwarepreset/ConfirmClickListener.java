/*
 * Dialog button handler that calls startSignIn on the fragment it was built with, whichever button
 * was pressed.
 */
package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final HardwarePresetFragment2 fragment;

    ConfirmClickListener(final HardwarePresetFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignIn();
    }
}
