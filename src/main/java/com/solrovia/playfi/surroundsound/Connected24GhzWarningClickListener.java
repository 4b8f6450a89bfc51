/*
 * Dialog button handler that tells the host surround setup fragment the 2.4 GHz connection warning
 * for a device group was accepted.
 */
package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * A click listener to continue in setup when 2.4 GHz is used.
 */
class Connected24GhzWarningClickListener implements DialogInterface.OnClickListener {

    final SurroundSetupBaseFragment host;
    final DeviceGroup device;

    Connected24GhzWarningClickListener(SurroundSetupBaseFragment host, DeviceGroup device) {
        this.host = host;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base fragment's hook is empty, so only subclasses that override it act.
        host.onConnected24GhzAccepted(device);
    }
}
