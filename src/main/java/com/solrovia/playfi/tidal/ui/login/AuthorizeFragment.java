/*
 * Shows a loading screen while it signs in to Tidal and reports the outcome as a local broadcast.
 * Login parameters come from the fragment arguments in onCreate. On first creation only,
 * onActivityCreated reads the stored refresh token, stops the current TidalManager session and
 * starts an AuthorizeTask. The task either calls getLogin or authorizes with the auth code and
 * refresh token. It then maps the resulting error code to a login-success broadcast with account
 * flags, or to a login-fail broadcast carrying the code.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * AuthorizeFragment
 * This fragment will process the call to Authorize the Tidal Account.
 */
public class AuthorizeFragment extends BaseActionBarFragment {
    /**
     * Auth code from the arguments; null when there are no arguments or the extra is absent.
     */
    private String authCode;
    /**
     * presetLogin is passed through to the success broadcast, and autoLogin makes the task call
     * getLogin instead of authorize; both default to false.
     */
    private boolean presetLogin, autoLogin;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the application context; this is the manager the task uses to send its
        // result.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    // Reads the login parameters from the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            authCode = getArguments().getString("com.solrovia.playfi.tidal.extra.auth_code");
            presetLogin = getArguments().getBoolean("com.solrovia.playfi.tidal.extra.preset_login", false);
            autoLogin = getArguments().getBoolean("com.solrovia.playfi.tidal.extra.auto_login", false);
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Tidal);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content is only a loading indicator; the outcome is reported by broadcast, not
        // through this view.
        View loadingView = layoutInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
        return loadingView;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Tidal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The refresh token is read before stop() so the task receives the token held by the
        // running session.
        if (savedInstanceState == null) {
            // If savedInstanceState is non-null (fragment is re-created) it is not necessary to call authorize again.
            String preStoredRefreshToken = TidalManager.getInstance().getRefreshToken();
            // Stop the current Tidal session before logging in again.
            TidalManager.getInstance().stop();
            // The auth code and the refresh token fill the task's username and password slots, in
            // that order.
            new AuthorizeTask(broadcastManager, authCode, preStoredRefreshToken, presetLogin, autoLogin).execute();
        }
    }

    @Override
    protected String getTagName() {
        return "AuthorizeFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return false;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    /**
     * This class is used to asynchronously process the call to authorize the Tidal Account.
     */
    private class AuthorizeTask extends PriorityTask<String, Void, TidalErrorCode> {
        LocalBroadcastManager broadcastManager;
        private String username;
        private String password;
        private boolean presetLogin, autoLogin;

        private AuthorizeTask(LocalBroadcastManager broadcastManager, String username, String password, boolean presetLogin, boolean autoLogin) {
            this.username = username;
            this.password = password;
            this.broadcastManager = broadcastManager;
            this.presetLogin = presetLogin;
            this.autoLogin = autoLogin;
        }

        @Override
        protected TidalErrorCode doInBackground(String... params) {
            // Starts as SUCCESS and is replaced only by the code of a caught TidalException; other
            // exceptions are not caught here.
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                // With autoLogin, getLogin is called, and username and password go unused.
                if (autoLogin) {
                    TidalManager.getInstance().getLogin();
                } else {
                    TidalManager.getInstance().authorize(username, password);
                }
            } catch (TidalException tex) {
                errorCode = tex.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            Intent intentLogin = new Intent();

            // SUCCESS and the four subscription or suspension codes all count as a signed-in
            // account and are reported as login success with flags describing its state; any other
            // code is a failure.
            if (result == TidalErrorCode.SUCCESS || result == TidalErrorCode.PLAYFI_TIDAL_ACCOUNT_SUSPENDED || result == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_CLIENT
                    || result == TidalErrorCode.PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION || result == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY) {
                // Example: PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION sets only is_expired,
                // PLAYFI_TIDAL_ACCOUNT_SUSPENDED only is_suspended, and
                // PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY only cannot_stream;
                // SUCCESS leaves all three false.
                boolean isAccountExpired = false;
                boolean isAccountSuspended = false;
                if (result == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_CLIENT || result == TidalErrorCode.PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION) {
                    // Expired Account
                    isAccountExpired = true;
                } else if (result == TidalErrorCode.PLAYFI_TIDAL_ACCOUNT_SUSPENDED) {
                    // Suspended Account
                    isAccountSuspended = true;
                }

                boolean cannotStream = false;

                if (result == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY) {
                    cannotStream = true;
                }

                intentLogin.setAction("com.solrovia.playfi.tidal.login_success");
                intentLogin.putExtra("com.solrovia.playfi.tidal.extra.is_expired", isAccountExpired);
                intentLogin.putExtra("com.solrovia.playfi.tidal.extra.is_suspended", isAccountSuspended);
                intentLogin.putExtra("com.solrovia.playfi.tidal.extra.cannot_stream", cannotStream);
                intentLogin.putExtra("com.solrovia.playfi.tidal.extra.preset_login", presetLogin);
            } else {
                // The failing code travels as a serializable extra so the receiver can tell which
                // error occurred, for example UNKNOWN_ERROR.
                Bundle args = new Bundle();
                args.putSerializable("com.solrovia.playfi.tidal.extra.login_fail_error_code", result);
                intentLogin.putExtras(args);

                intentLogin.setAction("com.solrovia.playfi.tidal.login_fail");
            }

            // Exactly one broadcast, success or fail, goes out per task run.
            AuthorizeFragment.this.broadcastManager.sendBroadcast(intentLogin);
        }
    }
}
