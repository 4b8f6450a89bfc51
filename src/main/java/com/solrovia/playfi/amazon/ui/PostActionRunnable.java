/*
 * Runs on its own thread for ErrorDialogClickListener. It stops the speaker if it is paused, then
 * sends a track report to the URI of the error's first option. An AmazonException from the try
 * block is printed and otherwise dropped.
 */
package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.player.PlayerManager;

class PostActionRunnable implements Runnable {

    final ErrorDialogClickListener owner;

    PostActionRunnable(final ErrorDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (PlayerManager.getInstance().isPaused(owner.speaker)) {
                PlayerManager.getInstance().stop(owner.speaker);
            }
            AmazonManager.getInstance().sendTrackReport(owner.error.getOptions()[0].getUri());
        } catch (AmazonException e) {
            e.printStackTrace();
        }
    }
}
