/*
 * OK button handler for VolumeOverrideDialogFragment. With hardware data it saves the volumes and
 * notifies the listener, otherwise it saves the preset; either way it closes the dialog.
 */
package com.solrovia.playfi.preset.ui;

import android.view.View;

class VolumeOverrideOkClickListener implements View.OnClickListener {

    final VolumeOverrideDialogFragment owner;

    VolumeOverrideOkClickListener(VolumeOverrideDialogFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(final View view) {
        if (owner.hardwarePreset != null) {
            owner.saveHardwareVolumes();
            owner.hardwarePresetCallback.notifyChanged();
        } else {
            owner.savePresetVolumes();
        }
        owner.dismiss();
    }

}
