/*
 * Stand-in for Login with Amazon's legacy AmazonAuthorizationManager (the SDK is not served by
 * any registry). Sign-in checks the account of stubs/data/amazon.json (StandInAccount); a test
 * picks the outcome of the next authorize with StandInAccount.setNextOutcome. Listeners are
 * answered at once, on the calling thread.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.StandInAccount;
import com.amazon.identity.auth.device.shared.APIListener;

import org.json.JSONObject;

public class AmazonAuthorizationManager {

    private final Context context;

    public AmazonAuthorizationManager(Context context, Bundle options) {
        this.context = context;
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        String outcome = StandInAccount.takeOutcome();
        if (StandInAccount.CANCEL.equals(outcome)) {
            Bundle cause = new Bundle();
            cause.putInt(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, 0);
            listener.onCancel(cause);
        } else if (StandInAccount.ERROR.equals(outcome)) {
            listener.onError(new AuthError("The sign-in was refused", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
        } else {
            listener.onSuccess(new Bundle());
        }
    }

    /** Answers the account's token while signed in, and a bundle without token otherwise. */
    public void getToken(String[] scopes, APIListener listener) {
        Bundle response = new Bundle();
        if (StandInAccount.isSignedIn()) {
            response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, StandInAccount.account().optString("token", null));
        }
        listener.onSuccess(response);
    }

    public void getProfile(APIListener listener) {
        if (!StandInAccount.isSignedIn()) {
            listener.onError(new AuthError("Not signed in", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
            return;
        }
        JSONObject account = StandInAccount.account();
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, account.optString("email", null));
        profile.putString(AuthzConstants.PROFILE_KEY.NAME.val, account.optString("name", null));
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, account.optString("userId", null));
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        listener.onSuccess(response);
    }

    public void clearAuthorizationState(APIListener listener) {
        StandInAccount.signOut();
        listener.onSuccess(new Bundle());
    }
}
