/*
 * Link callback for the speakers panel: when linking a device group finishes, the group is added
 * to both the saved group list and the linked list and the panel is redrawn. Start is passed to
 * SessionCallbacks.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeviceListAddListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel zone;

    DeviceListAddListener(AddRemoveSwitchSpeakersPanel zone) {
        this.zone = zone;
    }

    @Override
    public void onFinish(DeviceGroup device) {
        zone.savedGroupDevices.add(device);
        zone.linkedDevices.add(device);
        zone.refreshPanel();
    }

    @Override
    public void onStart(DeviceGroup description) {
        SessionCallbacks.handleSessionOpened(this, description);
    }
}
