/*
 * Speaker dialog callbacks that report the panel as hidden to its listener on either a positive
 * answer or a dismissal; connect and negative answers are passed to EmptyCallbacks.
 */
package com.solrovia.playfi.speaker;

class SessionZoneCallback implements SpeakerDialogs.SpeakerDialogCallbacks {
    final AddRemoveSwitchSpeakersPanel owner;

    SessionZoneCallback(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        owner.listener.onPanelHidden();
    }

    @Override
    public void onDismiss() {
        owner.listener.onPanelHidden();
    }

    @Override
    public void onConnect() {
        EmptyCallbacks.onConnect(this);
    }

    @Override
    public void onNegative() {
        EmptyCallbacks.onNegative(this);
    }
}
