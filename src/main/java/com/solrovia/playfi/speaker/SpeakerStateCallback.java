package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Bound to one speaker at construction. The neutral action re-sends that speaker to the view
 * model, and the primary action copies modManager's toggle state.
 */
class SpeakerStateCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;
    private final DeviceGroup speaker;

    SpeakerStateCallback(ZoneFragment owner, DeviceGroup speaker) {
        this.owner = owner;
        this.speaker = speaker;
    }

    @Override
    public void onSyncErrorDismiss() {
        EmptyCallbacks.onSyncErrorDismiss(this);
    }

    @Override
    public void onSyncErrorNeutral() {
        this.owner.viewModel.updateSpeaker(this.speaker);
    }

    @Override
    public void onSyncErrorPrimary() {
        boolean primaryState = this.owner.modManager.getToggleState();
        this.owner.viewModel.setToggleState(primaryState);
    }

    @Override
    public void onLinkOrRedistributionErrorDismiss() {
        EmptyCallbacks.onLinkOrRedistributionErrorDismiss(this);
    }
}
