/*
 * Dialog click handler that, on any button, sends one local broadcast chosen from the owner's
 * state. It goes back to the module screen when no devices remain, otherwise to one of two update
 * screens.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Click listener that navigates to the module screen or to the update screens.
 */
class UpdateNavigationClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;

    UpdateNavigationClickListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Pop to root if there are no more devices.
        if (!owner.deviceController.hasDevices()) {
            // With no devices left it pops back to ModuleFragment and returns, without checking
            // for updates.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
            owner.getBroadcastManager().sendBroadcast(intent);
            return;
        }

        // Launch update.
        if (owner.updateManager.hasPendingUpdate()) {
            // A pending update opens the update-available screen; otherwise the device software
            // update screen opens.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            owner.getBroadcastManager().sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            owner.getBroadcastManager().sendBroadcast(intent);
        }
    }
}
