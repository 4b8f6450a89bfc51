/*
 * Relays the outcome of an Amazon authentication call to a waiting thread through shared state.
 * Each callback sets the shared AtomicBoolean and then opens the ConditionVariable, so a thread
 * blocked on it wakes and reads the flag.
 */
package com.solrovia.playfi.amazon.ui;

import android.os.Bundle;
import android.os.ConditionVariable;

import com.amazon.identity.auth.device.AuthError;

import java.util.concurrent.atomic.AtomicBoolean;

class PresetAuthCallback implements com.solrovia.playfi.sdk.amazon.AmazonAuthCallback {
    final ConditionVariable condition;
    final AtomicBoolean success;
    final AmazonPresetSingleton outer;

    PresetAuthCallback(AmazonPresetSingleton amazonPresetSingleton, AtomicBoolean bool, ConditionVariable new_condition) {
        outer = amazonPresetSingleton;
        success = bool;
        condition = new_condition;
    }

    @Override
    public void onError(AuthError authError) {
        success.set(false);
        condition.open();
    }

    @Override
    public void onTokenRefreshed(Bundle bundle) {
        // The flag is set before open() so the woken thread sees the final value; this is the only
        // callback that records true.
        success.set(true);
        condition.open();
    }

    @Override
    public void onSuccess(Bundle bundle) {
        success.set(false);
        condition.open();
    }
}
