/*
 * Click handler that confirms its stored device group on the zone module, using the keep-open
 * variant when built with keepOpen. The button index is ignored, and both variants get true and
 * false as their flag arguments.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;
    final boolean keepOpen;
    final DeviceGroup device;

    ConfirmDialogListener(ZoneModule owner, boolean keepOpen, DeviceGroup device) {
        this.owner = owner;
        this.keepOpen = keepOpen;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (keepOpen) {
            owner.confirmDeviceKeepOpen(device, true, false);
        } else {
            owner.confirmDevice(device, true, false);
        }
    }
}
