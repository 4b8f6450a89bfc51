package com.solrovia.playfi.surroundsound.setup;

/**
 * Wraps popToSpeakerList so it can be posted or scheduled as a Runnable.
 */
class ListLaunchRunnable implements Runnable {
    final SurroundSetupProgressFragment fragment;

    ListLaunchRunnable(SurroundSetupProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.popToSpeakerList();
    }
}
