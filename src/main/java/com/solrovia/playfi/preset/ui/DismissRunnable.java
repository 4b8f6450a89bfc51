/*
 * Posted to a handler so the owning listener's save preset dialog fragment runs
 * dismissAfterTransition later.
 */
package com.solrovia.playfi.preset.ui;

class DismissRunnable implements Runnable {
    final SavePresetTransitionListener owner;

    DismissRunnable(SavePresetTransitionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.dismissAfterTransition();
    }
}
