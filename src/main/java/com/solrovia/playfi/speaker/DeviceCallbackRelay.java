/*
 * Passes speaker-dialog callbacks for one device group to its ZoneFragment. A positive answer asks
 * the fragment to check that group for a speaker update, a negative answer does nothing, and
 * connect and dismiss are handed to EmptyCallbacks.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeviceCallbackRelay implements SpeakerDialogs.SpeakerDialogCallbacks {

    final ZoneFragment owner;
    final DeviceGroup device;

    DeviceCallbackRelay(ZoneFragment owner, DeviceGroup device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onPositive() {
        owner.checkSpeakerUpdate(device);

    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onConnect() {
       EmptyCallbacks.onConnect(this);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }
}
