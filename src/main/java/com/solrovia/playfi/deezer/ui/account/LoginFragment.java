/*
 * Logs the user in to Deezer on a background task and reports the outcome either by local
 * broadcast or through the base class's login-result handling. The base class gets a new LoginTask
 * from createBackgroundTask. The task calls the facade's login off the UI thread with the username
 * and password, and returns an error enum, which is success when no exception is thrown. On
 * success it broadcasts a login-success or time-limit-warning action. On failure it stores the
 * error in loginStatus, which shouldShowStatusMessages and onResume read.
 */
package com.solrovia.playfi.deezer.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * <pre>
 *   Class is responsible for logging the user in to Deezer.
 * </pre>
 */
public class LoginFragment extends AbsLoginFragment {

    /**
     * Set in onAttach and null until then; LoginTask's success path sends every broadcast through
     * it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Holds the last login outcome. A failed LoginTask sets it to the error, and onResume and the
     * start of each onPostExecute reset it to success.
     */
    private DeezerError loginStatus = DeezerError.PLAYFI_DEEZER_SUCCESS;

    /**
     * <pre>
     *     Resets the login status, first showing the incorrect credentials message if the last login failed.
     * </pre>
     */
    @Override
    public void onResume() {
        // Nothing stored and auto login not disabled: only reset the status.
        if(username == null && password == null && !autoLoginDisabled) {
            loginStatus = DeezerError.PLAYFI_DEEZER_SUCCESS;
        } else if(loginStatus != DeezerError.PLAYFI_DEEZER_SUCCESS) {
            // The status is reset right after the message is shown, so one failure produces the
            // message on one resume only.
            showStatusMessage(getString(R.string.Rhapsody_Incorrect_Credentials));
            loginStatus = DeezerError.PLAYFI_DEEZER_SUCCESS;
        }
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        return new LoginTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected String getServiceName() {
        return "http://www.deezer.com/password/reset";
    }

    @Override
    protected String getUsernameKey() {
        return "com.solrovia.playfi.sdk.deezer.username";
    }

    @Override
    protected String getPasswordKey() {
        return "com.solrovia.playfi.sdk.deezer.password";
    }

    @Override
    protected int getTitleResId() {
        return R.string.Deezer_Login;
    }

    @Override
    protected String getFooterText() {
        return "http://www.deezer.com/register";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.login_fail";
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.deezer.login_progress";
    }

    @Override
    protected boolean shouldShowStatusMessages() {
        // Only these eight error values turn status messages on; success and any other error value
        // leave them off.
        return (loginStatus == DeezerError.PLAYFI_DEEZER_INVALID_CREDENTIAL || loginStatus == DeezerError.PLAYFI_DEEZER_RESPONSE_ERROR
                || loginStatus == DeezerError.PLAYFI_DEEZER_INVALID_PARAMS || loginStatus == DeezerError.PLAYFI_DEEZER_INVALID_REQUEST
                || loginStatus == DeezerError.PLAYFI_DEEZER_AUTH_ERROR || loginStatus == DeezerError.PLAYFI_DEEZER_REQ_ERROR_BAD_REQ
                || loginStatus == DeezerError.PLAYFI_DEEZER_EXCEPTION || loginStatus == DeezerError.PLAYFI_DEEZER_REQ_ERROR_EMPTY_REPLY_FROM_SERVER);
    }

    /**
     * A new task is created for each attempt; it keeps the username so a success broadcast can
     * carry it.
     */
    private class LoginTask extends PriorityTask<String, Void, DeezerError> {

        LoginData loginData;
        String username;
        String password;

        @Override
        protected void onPreExecute() {
            // Calls the base class's cancelLogin before the background work starts.
            cancelLogin();
        }

        /**
         * <pre>
         *  Perform a deezer login Request.
         * </pre>
         * @param params Array containing 0 - Username, 1 - Password
         * @return DeezerError if any error occurred.
         */
        @Override
        protected DeezerError doInBackground(String... params) {
            DeezerError deezerError = DeezerError.PLAYFI_DEEZER_SUCCESS;
            // Needs at least two params; with fewer, this throws ArrayIndexOutOfBoundsException on
            // the background thread.
            username = params[0];
            password = params[1];
            try {
                loginData = DeezerFacade.getInstance().login(username, password);
            } catch (DeezerException ex) {
                ex.printStackTrace();
                // The exception's enum becomes the result, so onPostExecute takes the failure
                // branch for any value other than success.
                deezerError = ex.getErrorEnum();
            }
            return deezerError;
        }

        @Override
        protected void onPostExecute(DeezerError deezerError) {
            // Cleared first so that a successful attempt leaves no error from an earlier one.
            loginStatus = DeezerError.PLAYFI_DEEZER_SUCCESS;
            if (deezerError == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                // With no arguments, the facade's user status picks the action: status 2 sends
                // login success, and any other value sends the time-limit warning.
                if (getArguments() == null) {
                    if(DeezerFacade.getInstance().getUserStatus() != 2) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.time_limit_warning");
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.login_success");
                        broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    // The fragment's own arguments bundle gets the username added and becomes the
                    // intent's extras, so receivers see the original arguments plus the username.
                    Bundle extras = getArguments();
                    extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                    intent.putExtras(extras);
                    intent.setAction("com.solrovia.playfi.deezer.login_success");
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                // Stored so that shouldShowStatusMessages and the next onResume see this failure.
                loginStatus = deezerError;
                Bundle b = new Bundle();
                b.putSerializable("com.solrovia.playfi.deezer.extra.login_fail_error_code", deezerError);
                String message;
                // With no view the message stays empty, but the error code still reaches
                // onLoginResult in the bundle.
                if(getView() != null) {
                    message = getString(R.string.Rhapsody_Incorrect_Credentials);
                } else {
                    message = "";
                }
                onLoginResult(message, b);
            }
            // Runs after both the success and the failure paths.
            enableForm();
        }
    }

}
