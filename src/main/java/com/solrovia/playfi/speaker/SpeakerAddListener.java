/*
 * When the link/unlink handler reports a device finished, adds it to the panel's saved group
 * devices and linked devices, then refreshes the panel so the redraw sees both additions.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerAddListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel speakerList;

    SpeakerAddListener(AddRemoveSwitchSpeakersPanel speakerList) {
        this.speakerList = speakerList;
    }

    @Override
    public void onFinish(DeviceGroup device) {
        speakerList.savedGroupDevices.add(device);
        speakerList.linkedDevices.add(device);
        speakerList.refreshPanel();
    }
}
