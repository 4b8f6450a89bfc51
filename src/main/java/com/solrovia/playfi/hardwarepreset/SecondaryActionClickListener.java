package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts the transfer on the host fragment.
 */
class SecondaryActionClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetFragment2 host;

    SecondaryActionClickListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed; every button given this listener starts the transfer.
        host.startTransfer();
    }
}
