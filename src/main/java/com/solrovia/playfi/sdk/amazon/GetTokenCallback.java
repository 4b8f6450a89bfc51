package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class GetTokenCallback implements com.amazon.identity.auth.device.f.a_2 {
    final AmazonMusicManager.AuthorizationCallback owner;

    GetTokenCallback(AmazonMusicManager.AuthorizationCallback who) {
        owner = who;
    }

    /**
     * The manager alert gets the AuthError itself, not a wrapped exception.
     */
    @Override
    public void b(AuthError ae) {
        AmazonLogger.logError("sdk.amazon", "AuthError during getToken", ae);
        owner.manager.doAlert(ae, owner.manager.loginCallback);
    }

    @Override
    public void a(Bundle result) {
        String token = result.getString(com.amazon.identity.auth.device.authorization.a.c_2.TOKEN.D);

        try {
            // Both tokens are set before the listener and login callback run, so those see the new
            // token.
            owner.manager.setSdkAccessToken(token);
            owner.manager.setAmazonAccessToken(token);

            owner.manager.authManager.b(owner.manager.new AuthManagerListener());

            if (owner.manager.loginCallback != null) {
                owner.manager.loginCallback.b(result);
            }

            owner.manager.setMediaSourceType(MediaSourceType.AMAZON_TRACK);
        } catch (AmazonException ex) {
            ex.printStackTrace();
            owner.manager.doAlert(null, owner.manager.loginCallback);
        }
    }
}
