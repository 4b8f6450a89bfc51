/*
 * Wraps a continueListening call on the player's SDK object in a Runnable, passing along the
 * stored callback.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;

class ContinueListeningTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    final SXMContinueListeningCallback continueListeningCallback;

    ContinueListeningTask(final SiriusXmPlayer siriusXmPlayer, final SXMContinueListeningCallback continueListeningCallback) {
        this.siriusXmPlayer = siriusXmPlayer;
        this.continueListeningCallback = continueListeningCallback;
    }

    @Override
    public void run() {
        // siriusXmSdk is read from the player when run executes, not when the task is built.
        siriusXmPlayer.siriusXmSdk.continueListening(continueListeningCallback);
    }
}
