/*
 * When the link/unlink handler reports a device starting, sets the panel's progress flag and adds
 * the device to linked devices. No refresh is requested, so the display changes at the next
 * refresh.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerFlagListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel speakerList;

    SpeakerFlagListener(AddRemoveSwitchSpeakersPanel speakerList) {
        this.speakerList = speakerList;
    }

    @Override
    public void onStart(DeviceGroup device) {
        speakerList.progressVisible = true;
        speakerList.linkedDevices.add(device);
    }
}
