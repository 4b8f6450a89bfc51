/*
 * Update button handler that picks which software update screen to open for a device group and
 * requests it by sending a local broadcast through the host's broadcast manager. It is the Update
 * button of the mandatory update dialog.
 */
package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;

/**
 * Triggers a navigation to software update screens.
 */
class UpdateNavigationClickListener implements DialogInterface.OnClickListener {
    final SurroundSetupBaseFragment host;
    final DeviceGroup device;

    UpdateNavigationClickListener(SurroundSetupBaseFragment host, DeviceGroup device) {
        this.host = host;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateAvailability2 availability =
                host.updateManager.getUpdateAvailability(device);
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager =
                host.getBroadcastManager();

        // An unsupported device or any pending update sends the update available action; any other
        // status except NO_UPDATE sends the device software action.
        if (availability == UpdateAvailability2.NO_LONGER_SUPPORTED ||
                availability == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY ||
                host.updateManager.hasPendingUpdate()) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            broadcastManager.sendBroadcast(intent);
        } else if (availability != UpdateAvailability2.NO_UPDATE) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            broadcastManager.sendBroadcast(intent);
        }
    }
}
