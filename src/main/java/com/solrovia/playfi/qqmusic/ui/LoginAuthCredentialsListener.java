/*
 * Receives the login-credentials callbacks for QQMusicLoginAuthActivity and reports them back to
 * it. onSuccess shows the activity's progress dialog. onResult completes the login and resets the
 * login manager, but only while the activity is not finishing. onError and onStatus both show a
 * login error and close the login screen; only onError passes a message to display.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.app.ProgressDialog;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.QqMusicListener;

class LoginAuthCredentialsListener implements QqMusicListener {

    final QQMusicLoginAuthActivity activity;

    LoginAuthCredentialsListener(final QQMusicLoginAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onResult(final Object result) {

        // Skips the success handling and the reset once the activity is finishing; the debug log
        // still runs.
        if (!this.activity.isFinishing()) {
            this.activity.handleLoginSuccess();
            this.activity.loginManager.reset();
        }

        Logger.debug("QQMusicLoginAuthActivity",
                "Access Token From Shared Prefferences ");
    }

    @Override
    public void onError(final int errorCode, final String errorString) {
        Logger.debug("QQMusicLoginAuthActivity",
                "setUserCredentialsListener: On Fail From App " + errorString.toString());
        this.activity.showLoginError(errorString);
        this.activity.closeLogin();
    }

    @Override
    public void onStatus(final int errorCode) {
        Logger.debug("QQMusicLoginAuthActivity",
                "setUserCredentialsListener: On Cancel From App " + errorCode);
        // Passes null because a cancel comes with only a code and no message text.
        this.activity.showLoginError(null);
        this.activity.closeLogin();
    }
}
