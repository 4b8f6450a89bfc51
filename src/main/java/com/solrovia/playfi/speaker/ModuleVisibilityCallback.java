/*
 * Dialog callback tied to a ZoneFragment: positive, negative and dismiss call the matching
 * EmptyCallbacks static methods with this callback as the argument, while connect does nothing.
 */
package com.solrovia.playfi.speaker;

class ModuleVisibilityCallback implements SpeakerDialogs.SpeakerDialogCallbacks {

    private final ZoneFragment owner;

    ModuleVisibilityCallback(ZoneFragment owner) {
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

    @Override
    public void onConnect() {

    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }
}
