/*
 * Button handler for the MCU update dialog that either escalates to the mandatory update dialog or
 * reports the update as skipped to the host.
 */
package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.AppSession;

/**
 * A click listener for triggering upgrade dialogs.
 */
class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final SurroundSetupBaseFragment host;
    final DeviceGroup device;

    UpdateDialogClickListener(SurroundSetupBaseFragment host, DeviceGroup device) {
        this.host = host;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A mandatory update replaces this dialog with the mandatory one; otherwise
        // onMandatoryUpdateSkipped runs, which is empty unless a subclass overrides it.
        if (AppSession.requiresMandatoryUpdate(device)) {
            host.showDialogForType(SurroundSettings.SetupDialog.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
        } else {
            host.onMandatoryUpdateSkipped(device);
        }
    }
}
