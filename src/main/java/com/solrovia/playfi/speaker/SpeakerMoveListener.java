/*
 * When the link/unlink handler reports a device finished, queues it in the panel's pending remote
 * unlinks and removes it from saved group devices. The panel is refreshed after both updates.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerMoveListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel speakerList;

    SpeakerMoveListener(AddRemoveSwitchSpeakersPanel speakerList) {
        this.speakerList = speakerList;
    }

    @Override
    public void onFinish(DeviceGroup device) {
        speakerList.pendingRemoteUnlinks.add(device);
        speakerList.savedGroupDevices.remove(device);
        speakerList.refreshPanel();
    }
}
