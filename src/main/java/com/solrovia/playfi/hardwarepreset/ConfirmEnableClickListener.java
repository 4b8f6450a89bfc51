package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Dialog click listener that turns critical listening on and refreshes the preset rows.
 */
class ConfirmEnableClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetSettingFragment host;

    ConfirmEnableClickListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The setting changes first, so the refresh below draws rows with critical listening on.
        host.setCriticalListeningEnabled(true);
        host.refreshPresetItems();
    }
}
