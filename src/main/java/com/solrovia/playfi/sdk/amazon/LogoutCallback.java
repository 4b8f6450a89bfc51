package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

/**
 * Simple callback used to log the error or success results of the Amazon logout method.
 * Delegates logging to the amazon log area.
 */
class LogoutCallback implements com.amazon.identity.auth.device.shared.APIListener {

    /**
     * Amazon music manager instance.
     */
    final AmazonMusicManager amazonMusicManager;

    /**
     * Constructor.
     *
     * @param amazonMusicManager Amazon music manager to help resolve events in this callback
     */
    LogoutCallback(AmazonMusicManager amazonMusicManager) {
        this.amazonMusicManager = amazonMusicManager;
    }

    /**
     * Error path of the logout listener. The failure is only logged; nothing is retried or passed
     * back to callers.
     */
    @Override
    public void onError(AuthError authError) {
        AmazonLogger.logError("sdk.amazon", "AMAZON : logout : Error clearing authorization state.", authError);
    }

    /**
     * Success path. It is logged at warning level, with the returned bundle appended to the
     * message.
     */
    @Override
    public void onSuccess(Bundle bundle) {
        AmazonLogger.logWarning("sdk.amazon", "AMAZON : logout : SUCCESS clearing authorization state." + bundle);
    }
}
