/*
 * Callback for the speakers panel: when an operation on a device group finishes, the group is
 * queued in the pending remote unlinks, dropped from the saved group list, and the panel is
 * redrawn. Start is passed to SessionCallbacks.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeviceListMoveListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {
    final AddRemoveSwitchSpeakersPanel zone;

    DeviceListMoveListener(AddRemoveSwitchSpeakersPanel zone) {
        this.zone = zone;
    }

    @Override
    public void onFinish(DeviceGroup device) {
        zone.pendingRemoteUnlinks.add(device);
        zone.savedGroupDevices.remove(device);
        zone.refreshPanel();
    }

    @Override
    public void onStart(DeviceGroup description) {
        SessionCallbacks.handleSessionOpened(this, description);
    }
}
