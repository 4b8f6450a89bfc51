/*
 * Handles the result of a token request. On failure it logs the error and reports it through
 * access$4500 with the manager's login callback. On success it hands the token to the manager,
 * asks for the user's profile, tells any login callback, and announces an Amazon login.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class GetTokenCallback implements com.amazon.identity.auth.device.shared.APIListener {
    final AmazonMusicManager.AuthorizationCallback owner;

    GetTokenCallback(AmazonMusicManager.AuthorizationCallback who) {
        owner = who;
    }

    @Override
    public void onError(AuthError ae) {
        AmazonLogger.logError("sdk.amazon", "AuthError during getToken", ae);
        AmazonMusicManager.access$4500(owner.manager, ae, owner.manager.loginCallback);
    }

    @Override
    public void onSuccess(Bundle result) {
        // The token is read from the bundle under the authorization API's token key and is passed
        // on without a null check.
        String token = result.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.TOKEN.val);

        try {
            if (false) {
                throw (AmazonException) null;
            }
            AmazonMusicManager.access$4400(owner.manager, token);
            AmazonMusicManager.access$3400(owner.manager, token);

            owner.manager.authManager.getProfile(owner.manager.new ProfileListener());

            if (owner.manager.loginCallback != null) {
                owner.manager.loginCallback.onTokenRefreshed(result);
            }

            owner.manager.notifyUserLoggedIn(MediaSourceType.AMAZON_TRACK);
        } catch (AmazonException ex) {
            ex.printStackTrace();
            AmazonMusicManager.access$4500(owner.manager, null, owner.manager.loginCallback);
        }
    }
}
