package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;

/**
 * A {@link Runnable} to return an {@link AuthCancellation}
 * back to the main UI thread
 */
class AuthCancellationRunnable2 implements Runnable {
    final AuthCancellation cancellation;
    final AuthListener listener;

    AuthCancellationRunnable2(AuthListener listener, AuthCancellation cancellation) {
        this.listener = listener;
        this.cancellation = cancellation;
    }

    /**
     * Posted by AuthListener through runOnUiThread, so the fragment's onAuthCancel always receives
     * the cancellation on the main thread.
     */
    @Override
    public void run() {
        listener.fragment.showAuthorizeCancelled(cancellation);
    }
}
