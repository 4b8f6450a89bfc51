/*
 * Runnable that pops the fragment back to the speaker list when run, so that step can be posted or
 * delayed like the fragment's other tasks.
 */
package com.solrovia.playfi.surroundsound.setup;

class ListLaunchRunnable implements Runnable {
    final RearChannelSetupFragment2 fragment;

    ListLaunchRunnable(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.popToSpeakerList();
    }
}
