/*
 * Dialog callback that carries a zone name for an AddRemoveSwitchSpeakersPanel. A positive answer
 * saves a Spotify group under that name with a null second argument, and the other three events go
 * to the matching EmptyCallbacks methods.
 */
package com.solrovia.playfi.speaker;

class ZoneNamedCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    final AddRemoveSwitchSpeakersPanel owner;
    final String zoneName;

    ZoneNamedCallback(AddRemoveSwitchSpeakersPanel owner, String zoneName) {
        this.owner = owner;
        this.zoneName = zoneName;
    }

    @Override
    public void onPositive() {
        this.owner.saveSpotifyGroup(this.zoneName, null);
    }

    @Override
    public void onNegative() {
        EmptyCallbacks.onNegative(this);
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
