package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.LibraryManager;

/**
 * Runs the QQ sign-in through the Tencent open SDK. LoginAuthCredentialsListener hears the
 * sign-in's outcome; on success the user info is requested (UserInfoCallback), which opens My
 * Music and closes this screen. A failed or cancelled sign-in shows why and closes it.
 */
public class QQMusicLoginAuthActivity extends Activity {
    private static final int LOGIN_REQUEST = 11101;

    ProgressDialog progressDialog;
    LibraryManager loginManager;
    private final Object lock = new Object();

    /** Clears the QQ web sign-in's cookies, so the next sign-in asks for the account again. */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);

        loginManager = LibraryManager.getInstance();
        loginManager.init(getApplicationContext());
        loginManager.setStateListener(new LoginAuthCredentialsListener(this));
        if (savedInstanceState == null) {
            loginManager.launchLogin(this, LOGIN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginManager.handleIntent(data);
    }

    /** The sign-in succeeded: the user info that follows goes to UserInfoCallback. */
    void handleLoginSuccess() {
        QQMusicActivity.isSignInCancelled = false;
        loginManager.setObserver(new UserInfoCallback(this, lock));
    }

    /** A null message means the sign-in was cancelled. */
    void showLoginError(String message) {
        if (message == null) {
            QQMusicActivity.isSignInCancelled = true;
        } else if (!isFinishing()) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    void closeLogin() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
    }
}
