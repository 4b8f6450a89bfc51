/*
 * Holds an AuthorizeResult so the splash screen fragment's handleAuthorizeResult can run later, on
 * the thread that runs this Runnable.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

class AuthorizeResultRunnable implements Runnable {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    final AuthorizeResult result;

    AuthorizeResultRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthorizeResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.handleAuthorizeResult(result);
    }
}
