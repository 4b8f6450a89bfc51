/*
 * Dialog click handler that, on any button, hands the device given at construction to the owner's
 * openNextStep, so the next step runs with that same device.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Click listener that passes the given device back to the owner.
 */
class DeviceRetryClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;
    final DeviceGroup device;

    DeviceRetryClickListener(StereoSelectDeviceFragment owner, DeviceGroup device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.openNextStep(device);
    }
}
