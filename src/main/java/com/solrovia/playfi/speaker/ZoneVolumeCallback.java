/*
 * Link/unlink callback for an AddRemoveSwitchSpeakersPanel. On start, it passes the panel's
 * session id, group devices, primary device and redistributing flag, read at call time, to
 * updateRedistributionZone. On finish, it passes itself and the new primary to
 * SessionCallbacks.handleSessionClosed.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Class to handle interactions between {@link SpeakerLinkUnlinkHandler} and {@link AddRemoveSwitchSpeakersPanel}.
 */
class ZoneVolumeCallback implements SpeakerLinkUnlinkHandler.LinkUnlinkCallback {

    final AddRemoveSwitchSpeakersPanel owner;

    ZoneVolumeCallback(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(DeviceGroup mainDevice) {
        this.owner.updateRedistributionZone(this.owner.sessionId, this.owner.groupDevices, this.owner.getPrimaryDevice(), this.owner.redistributing);
    }

    @Override
    public void onFinish(DeviceGroup newPrimary) {
        SessionCallbacks.handleSessionClosed(this, newPrimary);
    }

}
