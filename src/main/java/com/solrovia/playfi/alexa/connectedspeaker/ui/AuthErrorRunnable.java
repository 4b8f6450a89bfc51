/*
 * Carries an AuthError to the splash screen fragment's handleAuthError, running it whenever this
 * Runnable is executed.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;

class AuthErrorRunnable implements Runnable {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    final AuthError error;

    AuthErrorRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthError error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        fragment.handleAuthError(error);
    }
}
