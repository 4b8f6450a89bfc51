/*
 * Stand-in for Login with Amazon's APIListener (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {

    void onSuccess(Bundle response);

    void onError(AuthError error);
}
