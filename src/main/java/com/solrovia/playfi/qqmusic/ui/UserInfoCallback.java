/*
 * Receives the user-info callbacks during QQMusic login. onResult posts a UserInfoUiRunnable to
 * the activity's UI thread, holding the shared lock while it does so. onError and onStatus show a
 * login error and close the login screen, and onSuccess does nothing.
 */
package com.solrovia.playfi.qqmusic.ui;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.QqMusicListener;

class UserInfoCallback implements QqMusicListener {

    final QQMusicLoginAuthActivity activity;
    final Object lock;

    UserInfoCallback(final QQMusicLoginAuthActivity activity, final Object lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onResult(final Object object) {

        // Only the posting is done under the lock; the runnable itself runs later on the UI
        // thread, outside it.
        synchronized (lock) {
            this.activity.runOnUiThread(new UserInfoUiRunnable(this, object));
        }
    }

    @Override
    public void onError(final int errorCode, final String errorString) {
        Logger.debug("QQMusicLoginAuthActivity",
                "setUserInfoListener: On Fail From App " + errorString.toString());
        this.activity.showLoginError(errorString);
        this.activity.closeLogin();
    }

    @Override
    public void onStatus(final int errorCode) {
        // The status code is not used here: the error is shown without a message, and login
        // closes.
        this.activity.showLoginError(null);
        this.activity.closeLogin();
    }
}
