/*
 * Dialog callback bound to one ZoneFragment and one device group. A negative answer asks the
 * fragment to check that speaker for an update. A connect answer hands the speaker to the view
 * model as a connecting device with the flags true and false. Positive and dismiss go to
 * EmptyCallbacks.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class SpeakerStateCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;
    private final DeviceGroup speaker;

    SpeakerStateCallback(ZoneFragment owner, DeviceGroup speaker) {
        this.owner = owner;
        this.speaker = speaker;
    }

    @Override
    public void onPositive() {
        EmptyCallbacks.onPositive(this);
    }

    @Override
    public void onNegative() {
        this.owner.checkSpeakerUpdate(this.speaker);
    }

    @Override
    public void onConnect() {
        this.owner.viewModel.handleConnectingDevice(this.speaker, true, false);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }
}
