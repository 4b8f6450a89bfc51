/*
 * Dialog button listener that hands the stored DeviceGroup to the owning ZoneModule on a press,
 * calling the switch-device handler when the construction flag is set and the connecting-device
 * handler otherwise.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeviceDialogClickListener implements DialogInterface.OnClickListener {
    final boolean useFirstAction;

    final ZoneModule owner;

    final DeviceGroup device;

    DeviceDialogClickListener(ZoneModule owner, boolean useFirstAction, DeviceGroup device) {
        this.owner = owner;
        this.useFirstAction = useFirstAction;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not consulted, so any button wired to this listener behaves the same; both
        // handlers get true, true.
        if (useFirstAction) {
            owner.handleSwitchDevice(device, true, true);
        } else {
            owner.handleConnectingDevice(device, true, true);
        }
    }
}
