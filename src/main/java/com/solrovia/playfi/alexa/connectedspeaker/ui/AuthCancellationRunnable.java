/*
 * Holds a sign-in cancellation together with the splash screen fragment, so the fragment's
 * handleAuthCancellation can be run later as a Runnable, on whatever thread the Runnable is posted
 * to.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;

class AuthCancellationRunnable implements Runnable {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    final AuthCancellation cancellation;

    AuthCancellationRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthCancellation cancellation) {
        this.fragment = fragment;
        this.cancellation = cancellation;
    }

    @Override
    public void run() {
        fragment.handleAuthCancellation(cancellation);
    }
}
