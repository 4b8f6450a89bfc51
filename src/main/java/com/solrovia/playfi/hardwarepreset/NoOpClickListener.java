package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Button handler that does nothing itself. Whether the dialog closes is left to the dialog's own
 * button handling.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    final HardwarePresetFragment2 fragment;

    NoOpClickListener(final HardwarePresetFragment2 fragment) {
        this.fragment = fragment;
    }


    /**
     * Overrides onClick(DialogInterface, int) method to define what action should take when user
     * presses a button in the dialog box.
     *
     * @param dialog dialog calling the method
     * @param which the button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally does nothing.
    }
}
