/*
 * Dialog callback tied to a ZoneFragment: positive does nothing, while negative, connect and
 * dismiss call the matching EmptyCallbacks static methods with this callback as the argument.
 */
package com.solrovia.playfi.speaker;

class ModuleStateCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleStateCallback(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {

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
