/*
 * Turns speaker-dialog answers into changes on an AddRemoveSwitchSpeakersPanel. A positive answer
 * re-enables linking, marks an acknowledgement pending and replays the switch button click. A
 * negative answer marks the panel's zone as a critical-listening zone, drops the primary device
 * from the pending links and re-shows the zone.
 */
package com.solrovia.playfi.speaker;

class ZoneCallbackRelay implements SpeakerDialogs.SpeakerDialogCallbacks {


    final AddRemoveSwitchSpeakersPanel owner;

    ZoneCallbackRelay(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        owner.linkEnabled = true;
        owner.ackPending = true;
        // The flags are set first because performClick runs the button's click listener right
        // away, and that listener then sees them.
        owner.switchButton.performClick();

    }

    @Override
    public void onNegative() {

        ModuleRegistry.getInstance().setZoneType(ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE,
                ModuleRegistry.describeZone(owner.zone));
        owner.linkEnabled = true;
        owner.pendingLinkDevices.remove(owner.getPrimaryDevice());
        owner.showForZone(owner.zone);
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
