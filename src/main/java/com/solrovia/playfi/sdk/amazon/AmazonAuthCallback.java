/*
 * Callback contract for authorization results: success and token refresh deliver a Bundle,
 * failures an AuthError.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface AmazonAuthCallback {
    void onSuccess(Bundle bundle);
    void onError(AuthError authError);
    void onTokenRefreshed(Bundle bundle);
}
