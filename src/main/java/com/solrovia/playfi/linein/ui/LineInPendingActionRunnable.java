/*
 * Deferred action that ends the owner's input-source fetch state, refreshes its list only while
 * the session is active, and clears the only-one-input hint flag.
 */
package com.solrovia.playfi.linein.ui;

import androidx.annotation.NonNull;

/**
 * {@link Runnable} for Line In fragments.
 */
class LineInPendingActionRunnable implements Runnable {
    @NonNull
    final LineInSetupFragment owner;

    LineInPendingActionRunnable(@NonNull LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fetchingInputSources = false;
        if (owner.isSessionActive) {
            owner.refreshList();
        }
        owner.onlyOneInputHintShown = false;
    }
}
