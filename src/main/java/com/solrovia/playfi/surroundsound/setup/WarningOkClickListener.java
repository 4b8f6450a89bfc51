package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;

/**
 * Dialog button handler that first returns the setup screen to its speaker list and then dismisses
 * the dialog that was clicked.
 */
class WarningOkClickListener implements DialogInterface.OnClickListener {
    final RearChannelSetupFragment2 screen;

    WarningOkClickListener(RearChannelSetupFragment2 screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.popToSpeakerList();
        dialog.dismiss();
    }
}
