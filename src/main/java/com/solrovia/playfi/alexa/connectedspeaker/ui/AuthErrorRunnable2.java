package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;

/**
 * A {@link Runnable} to return an {@link AuthError} back
 * to the main UI thread.
 */
class AuthErrorRunnable2 implements Runnable {
    final AuthError error;
    final AuthListener listener;

    AuthErrorRunnable2(AuthListener listener, AuthError error) {
        this.listener = listener;
        this.error = error;
    }

    /**
     * Posted by AuthListener through runOnUiThread, so the error reaches the fragment's
     * onAuthError on the main thread.
     */
    @Override
    public void run() {
        listener.fragment.showAuthorizeError(error);
    }
}
