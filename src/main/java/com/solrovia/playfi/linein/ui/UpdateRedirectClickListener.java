/*
 * When the dialog is clicked, asks the owner's update manager about the device and sends at most
 * one local broadcast. If the device is no longer supported (either variant) or an update is
 * pending, it sends the update-available transition. Otherwise, if any update exists, it sends the
 * start-update transition. With NO_UPDATE and nothing pending, nothing is sent.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;

class UpdateRedirectClickListener implements DialogInterface.OnClickListener {

    final LineInSetupFragment owner;

    final DeviceGroup device;

    UpdateRedirectClickListener(final LineInSetupFragment owner, DeviceGroup device) {
        this.owner = owner;
        this.device = device;
    }

    /**
     * The button index is ignored, so every button of the dialog runs the same check.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent updateIntent = null;
        final UpdateAvailability2 availability = owner.updateManager.getUpdateAvailability(device);
        if (availability == UpdateAvailability2.NO_LONGER_SUPPORTED ||
            availability == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || owner.updateManager.hasPendingUpdate()) {
            updateIntent = new Intent();
            updateIntent.setAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update_available");
        } else if (availability != UpdateAvailability2.NO_UPDATE) {
            updateIntent = new Intent();
            updateIntent.setAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update");
        }

        if (updateIntent != null) {
            owner.broadcastManager.sendBroadcast(updateIntent);
        }
    }
}
