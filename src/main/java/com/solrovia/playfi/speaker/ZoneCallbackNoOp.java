/*
 * Dismiss callback for a zone fragment whose onDismiss does nothing.
 */
package com.solrovia.playfi.speaker;

class ZoneCallbackNoOp implements ZoneFragment.DismissCallback {
    final ZoneFragment owner;

    ZoneCallbackNoOp(ZoneFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {

    }
}
