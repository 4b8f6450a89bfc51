/*
 * Speaker dialog callbacks bound to one device group: a positive answer starts the panel's update
 * flow for that group, dismiss and connect are passed to EmptyCallbacks, and a negative answer
 * does nothing.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeviceSessionCallback implements SpeakerDialogs.SpeakerDialogCallbacks {
    final AddRemoveSwitchSpeakersPanel zone;
    final DeviceGroup device;

    DeviceSessionCallback(AddRemoveSwitchSpeakersPanel zone, DeviceGroup device) {
        this.zone = zone;
        this.device = device;
    }

    @Override
    public void onPositive() {
        zone.launchUpdateFlow(device);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }

    @Override
    public void onConnect() {
        EmptyCallbacks.onConnect(this);
    }

    @Override
    public void onNegative() {

    }
}
