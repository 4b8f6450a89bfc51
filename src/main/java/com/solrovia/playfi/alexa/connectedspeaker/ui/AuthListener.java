package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * The listener for when the authorization is completed.  Must handle success, error, or cancellation.
 */
class AuthListener extends AuthorizeListener {
    final AlexaConnectedSpeakerTestFragment fragment;

    AuthListener(AlexaConnectedSpeakerTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final AuthorizeResult result) {
        // The same Aa() check guards all three callbacks. While it is false the outcome is dropped
        // rather than queued, so the fragment never learns of it.
        if (fragment.isAdded()) {
            // Run the code on the main thread.
            fragment.getActivity().runOnUiThread(new AuthorizeResultRunnable2(this, result));
        }
    }

    @Override
    public void onError(final AuthError error) {
        if (fragment.isAdded()) {
            // Run the code on the main thread.
            fragment.getActivity().runOnUiThread(new AuthErrorRunnable2(this, error));
        }
    }

    @Override
    public void onCancel(final AuthCancellation cancellation) {
        if (fragment.isAdded()) {
            // Run the code on the main thread.
            fragment.getActivity().runOnUiThread(new AuthCancellationRunnable2(this, cancellation));
        }
    }
}
