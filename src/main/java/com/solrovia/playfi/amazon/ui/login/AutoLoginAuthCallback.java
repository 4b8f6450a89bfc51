/*
 * Turns the outcome of an Amazon auth attempt into a local broadcast after setting AmazonManager's
 * shuffle flag. AutoLoginTask registers this callback once its enabled check passes, and the
 * callback sends through that task's broadcastManager. Only onTokenRefreshed sets the flag true
 * and reports auto_login_success; onError and onSuccess both set it false and report
 * auto_login_fail with PLAYFI_AMAZON_AUTHENTICATION_REQUIRED.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.amazon.AmazonAuthCallback;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonManager;

class AutoLoginAuthCallback implements AmazonAuthCallback {

    /**
     * Only the task's broadcastManager is used, and it is read when a callback arrives.
     */
    final AutoLoginFragment.AutoLoginTask task;

    AutoLoginAuthCallback(AutoLoginFragment.AutoLoginTask task) {
        this.task = task;
    }

    @Override
    public void onError(AuthError authError) {
        AmazonManager.getInstance().setShuffle(false);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.auto_login_fail");
        intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED);
        task.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onTokenRefreshed(Bundle bundle) {
        AmazonManager.getInstance().setShuffle(true);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.auto_login_success");
        task.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        AmazonManager.getInstance().setShuffle(false);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.auto_login_fail");
        intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED);
        task.broadcastManager.sendBroadcast(intent);
    }
}
