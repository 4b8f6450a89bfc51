package com.solrovia.playfi.amazon.ui;

import android.os.Bundle;
import android.os.ConditionVariable;

import com.amazon.identity.auth.device.AuthError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Waits for the token refresh a preset playback asks for: a success or a refreshed token sets the
 * flag, and every answer opens the signal the preset thread blocks on.
 */
class AmazonAuthCallback implements com.solrovia.playfi.sdk.amazon.AmazonAuthCallback {

    final AmazonPresetSingleton owner;
    private final AtomicBoolean success;
    private final ConditionVariable signal;

    AmazonAuthCallback(AmazonPresetSingleton owner, AtomicBoolean success, ConditionVariable signal) {
        this.owner = owner;
        this.success = success;
        this.signal = signal;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        success.set(true);
        signal.open();
    }

    @Override
    public void onError(AuthError authError) {
        signal.open();
    }

    @Override
    public void onTokenRefreshed(Bundle bundle) {
        success.set(true);
        signal.open();
    }
}
