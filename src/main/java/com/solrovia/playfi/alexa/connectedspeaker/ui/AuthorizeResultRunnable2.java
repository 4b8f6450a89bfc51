package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * A {@link Runnable} to return an {@link AuthorizeResult}
 * back to the main UI thread
 */
class AuthorizeResultRunnable2 implements Runnable {
    final AuthorizeResult result;
    final AuthListener listener;

    AuthorizeResultRunnable2(AuthListener listener, AuthorizeResult result) {
        this.listener = listener;
        this.result = result;
    }

    /**
     * Posted by AuthListener through runOnUiThread, so the fragment's onSuccess always runs on the
     * main thread.
     */
    @Override
    public void run() {
        listener.fragment.showUserInfo(result);
    }
}
