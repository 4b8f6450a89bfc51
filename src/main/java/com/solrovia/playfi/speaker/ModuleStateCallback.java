package com.solrovia.playfi.speaker;

/**
 * Dialog callbacks for a zone fragment. Dismissing a sync error does nothing here; the other
 * actions forward to EmptyCallbacks.
 */
class ModuleStateCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleStateCallback(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSyncErrorDismiss() {

    }

    @Override
    public void onSyncErrorNeutral() {
        EmptyCallbacks.onSyncErrorNeutral(this);
    }

    @Override
    public void onSyncErrorPrimary() {
        EmptyCallbacks.onSyncErrorPrimary(this);
    }

    @Override
    public void onLinkOrRedistributionErrorDismiss() {
        EmptyCallbacks.onLinkOrRedistributionErrorDismiss(this);
    }
}
