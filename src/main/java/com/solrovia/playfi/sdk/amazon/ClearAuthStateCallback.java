/*
 * Receives the outcome of a request to clear stored authorization state and only logs it under the
 * sdk.amazon tag, so neither outcome changes any state here.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

class ClearAuthStateCallback implements com.amazon.identity.auth.device.shared.APIListener {
    final AmazonMusicManager owner;

    ClearAuthStateCallback(AmazonMusicManager manager) {
        owner = manager;
    }

    @Override
    public void onError(AuthError error) {
        AmazonLogger.logError(
                "sdk.amazon",
                "AMAZON : clearAuthorizationState : Error clearing authorization state.",
                error);
    }

    /**
     * Success is logged at warning level, with the result bundle appended to the message text.
     */
    @Override
    public void onSuccess(Bundle result) {
        AmazonLogger.logWarning(
                "sdk.amazon",
                "AMAZON : clearAuthorizationState : SUCCESS clearing authorization state." + result);
    }
}
