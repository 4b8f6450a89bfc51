package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * Dialog click listener that turns critical listening off, unchecks the given toggle (if any)
 * and refreshes the preset rows.
 */
class ConfirmDisableClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetSettingFragment host;
    final CompoundButton cb;

    ConfirmDisableClickListener(HardwarePresetSettingFragment host, CompoundButton cb) {
        this.host = host;
        this.cb = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.setCriticalListeningEnabled(false);
        // The toggle is optional; without one, only the setting and the preset rows change.
        if (cb != null) {
            cb.setChecked(false);
        }
        // Runs last, after both the setting and the toggle have been turned off.
        host.refreshPresetItems();
    }
}
