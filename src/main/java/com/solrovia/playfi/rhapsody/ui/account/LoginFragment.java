/*
 * Rhapsody login screen built on AbsLoginFragment. LoginTask, created through
 * createBackgroundTask, takes the username and password, logs in and fetches user details off the
 * main thread. On success it broadcasts login_success with the credentials and account flags; on
 * failure it records the error code and server message and hands them to onLoginResult. A recorded
 * message is shown once more as a status message on the next onResume. Footer colors are set when
 * the view is created and restored on destroy.
 */
package com.solrovia.playfi.rhapsody.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends AbsLoginFragment {
    /**
     * Code of the last failed attempt, with SUCCESS meaning nothing is pending; onPostExecute
     * resets it before each outcome and onResume resets it after showing the message.
     */
    private RhapsodyErrorCode loginResult = RhapsodyErrorCode.SUCCESS;
    /**
     * Server message from the last failure, or null when the error carried none.
     */
    private String errorMessage;

    @Override
    protected void showLoginFailureToast() {
        if (getActivity() != null) {
            // The four network and internal codes fall through to the base class toast, as does
            // any code when detached; for example NETWORK_TIMEOUT reaches super, while SUCCESS,
            // the value after onResume clears it, gets the generic toast.
            RhapsodyErrorCode result = loginResult;
            // Errors other than these show the generic Rhapsody error message
            if (result != RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE && result != RhapsodyErrorCode.NETWORK_TIMEOUT
                    && result != RhapsodyErrorCode.COULDNOT_RESOLVE_HOST && result != RhapsodyErrorCode.NETWORK_ERROR) {
                Toast.makeText(getActivity(), getString(R.string.Rhapsody_Generic_Error_String), Toast.LENGTH_LONG).show();
                return;
            }
        }
        super.showLoginFailureToast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        applyColors(R.color.rhapsody_white, R.color.rhapsody_main_background_color,
                R.color.modular_now_playing_footer_controls_tint_color, false, R.color.rhapsody_homepage_footer_divider_color);
    }

    @Override
    public void onResume() {
        // Both conditions are needed: a failure with a null or blank message shows nothing here
        // and keeps its code.
        if (loginResult != RhapsodyErrorCode.SUCCESS && StringUtils.isNotBlank(errorMessage)) {
            showStatusMessage(errorMessage);
            // Resetting the code makes the message appear on one resume only, although
            // errorMessage itself is kept.
            loginResult = RhapsodyErrorCode.SUCCESS;
        }

        super.onResume();
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        return new LoginTask();
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_Rhapsody_Home;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.login_fail";
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.rhapsody.login_progress";
    }

    @Override
    protected String getUsernameKey() {
        return "rhapsody_username";
    }

    @Override
    protected String getPasswordKey() {
        return "rhapsody_password";
    }

    @Override
    protected String getServiceName() {
        return RhapsodyService.getInstance().getForgotPasswordUrl();
    }

    @Override
    protected String getFooterText() {
        return RhapsodyService.getInstance().getPartnerUrl();
    }

    @Override
    protected boolean isPasswordMasked() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyColors(R.color.rhapsody_main_background_color, R.color.rhapsody_white,  R.color.module_background_color, true,
                R.color.rhapsody_login_page_footer_divider_color);
    }

    private void applyColors(int backgroundColor, int mainBackgroundColor, int tintColor, boolean footerDividerVisible,
                             int footerDividerColor) {
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(backgroundColor, mainBackgroundColor, footerDividerVisible);
            activity.setFooterIconTint(ContextCompat.getColor(getActivity(), footerDividerColor));
            activity.setFooterIconTint(tintColor);
        }
    }

    /**
     * Fields carry the credentials and results from doInBackground over to onPostExecute.
     */
    private class LoginTask extends PriorityTask<String, Void, RhapsodyErrorCode> {
        /**
         * Detail from the caught exception; stays null on success and is read only on failure.
         */
        private com.solrovia.playfi.sdk.rhapsody.Error error;
        String username;
        String password;
        RhapsodyUserDetials userDetails;

        @Override
        protected void onPreExecute() {
            cancelLogin();
        }

        @Override
        protected RhapsodyErrorCode doInBackground(String... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            // Expects exactly username then password; fewer than two params throws
            // ArrayIndexOutOfBoundsException.
            username = params[0];
            password = params[1];
            try {
                RhapsodyService.getInstance().login(username, password);
                // Details are fetched only if login did not throw; if this call throws, the code
                // comes from it and userDetails stays null.
                userDetails = RhapsodyService.getInstance().getUserDetails();
            } catch (RhapsodyException e) {
                // Any RhapsodyException becomes the returned code; other exception types are not
                // caught here.
                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode loginResult) {
            // Clears any earlier failure first so that a success leaves nothing for onResume to
            // show.
            LoginFragment.this.loginResult = RhapsodyErrorCode.SUCCESS;

            if (loginResult == RhapsodyErrorCode.SUCCESS) {
                boolean isSuspended = false;
                boolean isExpired = false;
                boolean cannotStream = false;
                RhapsodyUserDetials details = userDetails;
                // Without details all three flags stay false, so the broadcast reports an account
                // that is active and can stream.
                if (details != null) {
                    isSuspended = details.isSuspended();
                    // The state is compared ignoring case, so expired in any casing sets the flag;
                    // a null state counts as not expired.
                    isExpired = userDetails.getState() != null &&
                            userDetails.getState().equalsIgnoreCase("EXPIRED");
                    // True only when both home-device and mobile streaming are off; either one
                    // allowed keeps it false.
                    cannotStream = (!userDetails.isCanStreamOnHomeDevice() &&
                            !userDetails.isCanStreamOnMobile());
                }

                Intent loginSuccess = new Intent();
                loginSuccess.setAction("com.solrovia.playfi.rhapsody.login_success");
                loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.username", username);
                loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.password", password);
                loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.is_expired", isExpired);
                loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.is_suspended", isSuspended);
                loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.cannot_stream", cannotStream);
                // True whenever the fragment was given any arguments bundle, whatever it holds.
                if (LoginFragment.this.getArguments() != null) {
                    loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.preset_login", true);
                } else {
                    loginSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.preset_login", false);
                }
                localBroadcastManager.sendBroadcast(loginSuccess);
            } else {
                LoginFragment.this.loginResult = loginResult;
                Bundle bundle = new Bundle();
                // The code travels as a Serializable under the login_fail_error_code key for
                // onLoginResult.
                bundle.putSerializable("com.solrovia.playfi.rhapsody.extra.login_fail_error_code", loginResult);
                // A missing error object or message leaves errorMessage null, so onResume will not
                // show a message for this failure.
                errorMessage = (error != null && error.getMessage() != null)? error.getMessage() : null;

                onLoginResult(errorMessage, bundle);
            }
            // The form is re-enabled after both success and failure.
            enableForm();
        }
    }
}
