/*
 * Stand-in for Login with Amazon's AuthorizationManager (the SDK is not served by any registry).
 * authorize() checks the account of stubs/data/amazon.json (StandInAccount) and answers the
 * request's listener at once: success with the account's values, a cancellation or an error.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.StandInAccount;

import org.json.JSONObject;

public final class AuthorizationManager {

    private static Region region = Region.AUTO;

    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.requestContext.getListener();
        if (listener == null) {
            return;
        }
        // The request's scopes, proof-key parameters and region are not used; the outcome comes
        // only from StandInAccount, where the real SDK sends them to Amazon's authorization
        // service.
        String outcome = StandInAccount.takeOutcome();
        if (StandInAccount.CANCEL.equals(outcome)) {
            listener.onCancel(new AuthCancellation(AuthCancellation.Cause.USER_CANCELLED, "The user cancelled the sign-in"));
        } else if (StandInAccount.ERROR.equals(outcome)) {
            listener.onError(new AuthError("The sign-in was refused", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
        } else {
            JSONObject account = StandInAccount.account();
            User user = new User(account.optString("userId", null), account.optString("name", null),
                    account.optString("email", null), account.optString("postalCode", null));
            boolean codeGrant = request.grantType == AuthorizeRequest.GrantType.AUTHORIZATION_CODE;
            listener.onSuccess(new AuthorizeResult(codeGrant ? null : account.optString("token", null),
                    codeGrant ? account.optString("authorizationCode", null) : null,
                    account.optString("clientId", null), account.optString("redirectUri", null), user));
        }
    }

    public static Region getRegion(Context context) {
        return region;
    }

    public static void setRegion(Context context, Region newRegion) {
        region = newRegion;
    }
}
