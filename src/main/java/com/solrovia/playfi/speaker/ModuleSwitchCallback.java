package com.solrovia.playfi.speaker;

class ModuleSwitchCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleSwitchCallback(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSyncErrorDismiss() {
        EmptyCallbacks.onSyncErrorDismiss(this);
    }

    @Override
    public void onSyncErrorNeutral() {
        EmptyCallbacks.onSyncErrorNeutral(this);
    }

    /**
     * Copies the toggle state held by modManager into the view model so both report the same
     * value.
     */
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
