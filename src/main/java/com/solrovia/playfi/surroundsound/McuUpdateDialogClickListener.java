/*
 * Button handler that decides the next step for a device group; the base fragment wires it to the
 * Delete button of its delete setup dialog.
 */
package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.AppSession;

/**
 * A click listener for triggering upgrade dialogs.
 */
class McuUpdateDialogClickListener implements DialogInterface.OnClickListener {
    final SurroundSetupBaseFragment host;
    final DeviceGroup device;

    McuUpdateDialogClickListener(SurroundSetupBaseFragment host, DeviceGroup device) {
        this.host = host;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A mandatory update is checked first, then an MCU update with true; only when neither
        // applies does the host proceed through onUpdateProceed.
        if (AppSession.requiresMandatoryUpdate(device)) {
            host.showDialogForType(SurroundSettings.SetupDialog.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
        } else if (host.dialogFactory.isMcuUpdateNeeded(device, true)) {
            host.showDialogForType(SurroundSettings.SetupDialog.MCU_UPDATE_DIALOG, device);
        } else {
            host.onUpdateProceed(device);
        }
    }
}
