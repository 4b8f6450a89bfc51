package com.solrovia.playfi.speaker;

/**
 * zoneName is fixed at construction and used when the dialog is dismissed.
 */
class ZoneNamedCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    final AddRemoveSwitchSpeakersPanel owner;
    final String zoneName;

    ZoneNamedCallback(AddRemoveSwitchSpeakersPanel owner, String zoneName) {
        this.owner = owner;
        this.zoneName = zoneName;
    }

    @Override
    public void onSyncErrorDismiss() {
        // Dismissing still calls the owner's save with zoneName and a null third argument. Other
        // actions forward to EmptyCallbacks.
        AddRemoveSwitchSpeakersPanel.saveSpotifyGroup(this.owner, this.zoneName, null);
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
