/*
 * Turns the Amazon auth callbacks into local broadcasts, each carrying the stored login arguments
 * from AmazonLoginFragment.loginExtras when present. onTokenRefreshed turns shuffle on and sends
 * the login_success action. onSuccess and onError both turn shuffle off and send login_fail with
 * PLAYFI_AMAZON_INVALID_CREDENTIAL as the error code. Every broadcast goes through the
 * LocalBroadcastManager of the LoginTask that created this callback.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.amazon.AmazonAuthCallback;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonManager;

class AmazonLoginCallback implements AmazonAuthCallback {
    /**
     * The callback's only link back to the task; it reads just the task's broadcast manager, and
     * only when a result arrives.
     */
    final AmazonLoginFragment.LoginTask task;

    AmazonLoginCallback(AmazonLoginFragment.LoginTask task) {
        this.task = task;
    }
    @Override
    public void onSuccess(Bundle response) {
        AmazonManager.getInstance().setShuffle(false);
        Intent intent = new Intent();
        // loginExtras is static and is null until a fragment with arguments starts a login. The
        // extras are copied first, so the action and error code written afterwards override any
        // argument stored under the same key.
        if(AmazonLoginFragment.loginExtras != null) {
            intent.putExtras(AmazonLoginFragment.loginExtras);
        }
        intent.setAction("com.solrovia.playfi.amazon.login_fail");
        intent.putExtra("com.solrovia.playfi.amazon.extra.login_fail_error_code", AmazonErrorEnum.PLAYFI_AMAZON_INVALID_CREDENTIAL);
        task.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onTokenRefreshed(Bundle response) {
        Logger.debug("AMAZON login returned TRUE ","calling setRoot ");
        AmazonManager.getInstance().setShuffle(true);
        Intent intent = new Intent();
        if(AmazonLoginFragment.loginExtras != null) {
            intent.putExtras(AmazonLoginFragment.loginExtras);
        }
        intent.setAction("com.solrovia.playfi.amazon.login_success");
        task.broadcastManager.sendBroadcast(intent);

    }

    @Override
    public void onError(AuthError error) {
        AmazonManager.getInstance().setShuffle(false);
        Intent intent = new Intent();
        if(AmazonLoginFragment.loginExtras != null) {
            intent.putExtras(AmazonLoginFragment.loginExtras);
        }
        intent.setAction("com.solrovia.playfi.amazon.login_fail");
        intent.putExtra("com.solrovia.playfi.amazon.extra.login_fail_error_code", AmazonErrorEnum.PLAYFI_AMAZON_INVALID_CREDENTIAL);
        task.broadcastManager.sendBroadcast(intent);
    }
};
