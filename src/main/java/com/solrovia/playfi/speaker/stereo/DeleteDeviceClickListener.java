/*
 * Dialog click handler that clears the owner's clickedDevice through its deviceController. It then
 * continues the owner's flow with the device given at construction.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Click listener that clears the clicked device and continues with the given device.
 */
class DeleteDeviceClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;
    final DeviceGroup device;

    DeleteDeviceClickListener(StereoSelectDeviceFragment owner, DeviceGroup device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Clearing targets owner.clickedDevice, not the stored device; a GroupException is
        // ignored, so openNextStep runs either way.
        try {
            owner.deviceController.clearDevice(owner.clickedDevice);
        } catch (DeviceGroup.GroupException e) {
            // ignore
        }
        owner.openNextStep(device);
    }
}
