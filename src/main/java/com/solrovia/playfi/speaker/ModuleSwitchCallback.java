package com.solrovia.playfi.speaker;

class ModuleSwitchCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleSwitchCallback(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        EmptyCallbacks.onPositive(this);
    }

    @Override
    public void onNegative() {
        EmptyCallbacks.onNegative(this);
    }

    /**
     * Writes the view model's view-update flag back unchanged, so list updates stay as they
     * were.
     */
    @Override
    public void onConnect() {
        boolean primaryState = this.owner.viewModel.isViewUpdatesEnabled();
        this.owner.viewModel.setViewUpdatesEnabled(primaryState);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }
}
