package com.solrovia.playfi.speaker;

/**
 * Dialog callbacks for a zone fragment. The primary sync-error action does nothing; the others
 * forward to EmptyCallbacks.
 */
class ModuleVisibilityCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleVisibilityCallback(ZoneFragment owner) {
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

    @Override
    public void onSyncErrorPrimary() {

    }

    @Override
    public void onLinkOrRedistributionErrorDismiss() {
        EmptyCallbacks.onLinkOrRedistributionErrorDismiss(this);
    }
}
