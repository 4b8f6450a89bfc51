/*
 * Speaker dialog callbacks for a zone fragment where only a positive answer acts, calling
 * updateStreamFromVisibility with both flags false; connect, dismiss and negative answers do
 * nothing.
 */
package com.solrovia.playfi.speaker;

class ZoneCallbackWithRefresh implements SpeakerDialogs.SpeakerDialogCallbacks {
    final ZoneFragment owner;

    ZoneCallbackWithRefresh(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onPositive() {
        owner.updateStreamFromVisibility(false, false);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onNegative() {

    }
}
