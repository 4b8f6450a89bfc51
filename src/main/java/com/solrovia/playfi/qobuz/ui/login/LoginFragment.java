/*
 * Logs a user in to the streaming service in the background and reports the outcome through the
 * base login fragment. onActivityCreated takes the permission helper from the QobuzActivity host,
 * and stores a country code as the external id when every permission is granted.
 * createBackgroundTask builds a LoginTask only when that id is set. The task calls the service
 * login, checks the returned credential and saves username and password in secure preferences when
 * the credential is complete. On the UI thread it then either broadcasts success with a renew flag
 * or hands the error to onLoginResult, and loginResult keeps that last error for the status
 * checks.
 */
package com.solrovia.playfi.qobuz.ui.login;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Credential;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

/**
 * A Fragment used to log in or register.
 */
public class LoginFragment extends AbsLoginFragment {

    /**
     * Set in onActivityCreated from the host activity; whether it reports all permissions decides
     * if externalId gets a value.
     */
    private RuntimePermissionsHelper presenter;
    /**
     * External id sent to Qobuz along with the login request.
     */
    private String externalId;
    /**
     * Starts as success and changes only when a login task fails; shouldShowStatusMessages and
     * showLoginFailureToast both read it.
     */
    private QobuzError loginResult = QobuzError.PLAYFI_QOBUZ_SUCCESS;

    @Override
    protected boolean shouldShowStatusMessages() {
        // True only for the six errors listed; success and every other error code give false.
        return (loginResult == QobuzError.PLAYFI_QOBUZ_INVALID_CREDENTIAL
                || loginResult == QobuzError.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH
                || loginResult == QobuzError.PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ
                || loginResult == QobuzError.PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER
                || loginResult == QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST
                || loginResult == QobuzError.PLAYFI_QOBUZ_DATA_NULL_FOUND);
    }

    @Override
    protected void showLoginFailureToast() {
        // Shows the error stored by the last task, which is still success if no task has failed.
        QobuzUiManager.showQobuzError(getActivity(), loginResult);
    }

    @Override
    protected String getServiceName() {
        return "http://www.qobuz.com/reset-password";
    }

    @Override
    protected String getFooterText() {
        return "http://www.qobuz.com/store-router/pages/dtsplayfi";
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getUsernameKey() {
        return "qobuz_username";
    }

    @Override
    protected String getPasswordKey() {
        return "qobuz_password";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.login_fail";
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.qobuz.login_progress";
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity reqActivity = (AppCompatActivity)activity;
            ActionBar actionBar = reqActivity.getSupportActionBar();
            if (actionBar != null) {
                // The color is looked up through themedContext from the base class, and the bar is
                // reset before the base teardown runs.
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(themedContext, R.color.qobuz_material_colorAccent)));
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a QobuzActivity; any other host throws
        // ClassCastException here.
        presenter = (((QobuzActivity) getActivity()).getPermissionHelper());

        // Show back arrow
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            // No null check is done on the support action bar here, so an AppCompatActivity host
            // must have one.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(themedContext, R.color.qobuz_white)));
        }
        // Without every permission, externalId stays null and createBackgroundTask returns no
        // task.
        if (presenter.hasAllPermissions()) {
            externalId = QobuzUiManager.getCountryCode();
        }
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        BackgroundTask<String, Void, ?> returnValue = null;
        // Returns null when StringUtils.isNotBlank rejects externalId, so the caller gets no task and no login
        // starts.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(externalId)) {
            returnValue = new LoginTask(externalId);
        } else {
            Logger.debug("QobuzLoginFragment", "No runtime permission...Hence No external id");
        }
        return returnValue;
    }

    private class LoginTask extends PriorityTask<String, Void, QobuzError> {
        /**
         * This field shadows the fragment's externalId, so the task keeps the value it was
         * constructed with.
         */
        private String externalId;
        /**
         * Set only when the credential is incomplete, and sent with the success broadcast.
         */
        private boolean renewRequired;
        private String username;
        private String password;

        LoginTask(String externalId) {
            this.externalId = externalId;
        }

        @Override
        protected void onPreExecute() {
            // cancelLogin runs on the UI thread before the background work, and the renew flag is
            // reset before the login starts.
            cancelLogin();
            renewRequired = false;
        }

        @Override
        protected QobuzError doInBackground(String... params) {
            // Success unless the login throws
            QobuzError result = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            // params must hold at least two values, username first and password second; with
            // fewer, an ArrayIndexOutOfBoundsException is thrown.
            username = params[0];
            password = params[1];

            try {
                UserLogin loginResponse = QobuzService.getInstance().login(username, password, externalId);
                // A null response or null user details leaves the result at success, without
                // saving credentials or setting renewRequired.
                if (loginResponse != null && loginResponse.getUserDetails() != null) {
                    Credential credential = loginResponse.getUserDetails().getCredential();
                    // A missing credential, an ID that StringUtils.isBlank flags, or a null label or parameters
                    // means the subscription is inactive. The session is cleared, yet the login
                    // still reports success, carrying renewRequired true.
                    if (credential == null || org.apache.commons.lang3.StringUtils.isBlank(credential.getID())
                            || credential.getLabel() == null
                            || credential.getParameters() == null) {
                        Logger.debug("Qobuz ", " Subscription is not Active !!!! ");
                        QobuzService.getInstance().logout();
                        renewRequired = true;
                    } else {
                        // Remember the credentials
                        SecureSharedPreferences encryptedPrefs = SecureSharedPreferences.getInstance(themedContext);
                        // These are the same keys that getUsernameKey and getPasswordKey return.
                        encryptedPrefs.putString("qobuz_username", username);
                        encryptedPrefs.putString("qobuz_password", password);
                    }
                }
            } catch (QobuzException e) {
                Logger.debug("Qobuz", " QobuzException QobuzException QobuzException !!!! ");
                e.printStackTrace();
                // The exception's error enum becomes the result, and onPostExecute treats any
                // value other than success as a failure.
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            // Reset the last error before evaluating the result
            loginResult = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            // Notify of success or failure.
            if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                // Append username to the bundle that we return to the caller
                Intent intent = new Intent();
                // getArguments returns the fragment's own bundle, so the username is written into
                // it and then copied into the intent. With no arguments, the intent carries only
                // the renew flag.
                if (getArguments() != null) {
                    Bundle bundle = getArguments();
                    bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                    intent.putExtras(bundle);
                }

                intent.putExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", renewRequired);

                // Broadcast success
                intent.setAction("com.solrovia.playfi.qobuz.login_success");
                // localBroadcastManager comes from the base class; receivers of the success action
                // read the renew flag to tell an inactive subscription from a full login.
                localBroadcastManager.sendBroadcast(intent);
            } else {
                // Report the failure with its error code
                loginResult = result;
                Bundle resultBundle = new Bundle();
                resultBundle.putSerializable("com.solrovia.playfi.qobuz.extra.login_fail_error_code", result);
                // The credentials message is used only while the view exists; otherwise an empty
                // string goes to onLoginResult together with the error code.
                String errorMsg = getView() != null ? getString(R.string.Qobuz_Incorrect_Credentials) : "";
                onLoginResult(errorMsg, resultBundle);
            }
            // The form is enabled again after both success and failure.
            enableForm();
        }
    }

}
