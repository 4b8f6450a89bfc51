package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Dialog click listener that saves the host's hardware preset when one is set.
 */
class ConditionalActionClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetSettingFragment host;

    ConditionalActionClickListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    /**
     * The dialog and button arguments are ignored; with no preset set, this click has no effect.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only save when there is a preset to save
        if (host.hardwarePreset != null) {
            host.saveHardwarePreset();
        }
    }
}
