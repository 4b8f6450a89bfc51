/*
 * Dialog click handler that returns the chosen DeviceGroup to ZoneModule, calling
 * handleConnectingDevice when connecting is true and handleSwitchDevice otherwise, both with true
 * then false. The clicked button index is never read, so every button does the same.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerDialogClickListener implements DialogInterface.OnClickListener {
    final DeviceGroup device;
    final boolean connecting;
    final ZoneModule zoneModule;

    SpeakerDialogClickListener(ZoneModule zoneModule, boolean connecting, DeviceGroup device) {
        this.zoneModule = zoneModule;
        this.connecting = connecting;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(connecting) {
            zoneModule.handleConnectingDevice(device, true, false);
        } else {
            zoneModule.handleSwitchDevice(device, true, false);
        }
    }
}
