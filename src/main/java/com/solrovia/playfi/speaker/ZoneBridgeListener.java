/*
 * Link/unlink callback for an AddRemoveSwitchSpeakersPanel. The start event is ignored, and the
 * finish event passes this listener and the new primary device group to
 * SessionCallbacks.handleSessionClosed.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Class to handle interactions between {@link SpeakerLinkUnlinkHandler} and {@link AddRemoveSwitchSpeakersPanel}.
 */
class ZoneBridgeListener implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel owner;

    ZoneBridgeListener(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(DeviceGroup newPrimary) {
        SessionCallbacks.handleSessionClosed(this, newPrimary);
    }

    @Override
    public void onStart(DeviceGroup mainDevice) {
    }

}
