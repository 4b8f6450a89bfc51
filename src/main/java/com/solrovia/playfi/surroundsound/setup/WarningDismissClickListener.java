/*
 * Dialog button handler whose click only dismisses the dialog it came from; the setup screen stays
 * where it is.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;

class WarningDismissClickListener implements DialogInterface.OnClickListener {
    final RearChannelSetupFragment2 screen;

    WarningDismissClickListener(RearChannelSetupFragment2 screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
