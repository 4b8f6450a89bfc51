/*
 * Toggles the host's header image transition once a second, reversing or starting it according to
 * the Boolean view tag, then flips the tag and reposts itself.
 */
package com.solrovia.playfi.surroundsound.setup;

class BlinkRunnable implements Runnable {
    final RearChannelSpeakerSelectionFragment host;

    BlinkRunnable(RearChannelSpeakerSelectionFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // This cast fails unless the tag already holds a Boolean.
        boolean backToOriginal = (Boolean) host.headerImage.getTag();
        if (backToOriginal) {
            host.headerTransition.reverseTransition(1000);
        } else {
            host.headerTransition.startTransition(1000);
        }
        host.headerImage.setTag(!backToOriginal);
        host.headerImage.postDelayed(this, 1000);
    }
}
