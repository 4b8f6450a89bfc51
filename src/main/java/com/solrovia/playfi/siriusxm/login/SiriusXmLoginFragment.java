/*
 * Fills in AbsLoginFragment's hooks for SiriusXM sign-in and supplies LoginTask to do the work.
 * LoginTask registers the user when needed, then logs in with the form's username and password, or
 * logs out under auto-login. Every outcome becomes a SiriusXMException that carries a status.
 * onPostExecute then broadcasts login_success with extras and starts the likes migration, or hands
 * network and SSL errors to SiriusXmErrorHandler, or passes other failures to onLoginResult with
 * text from resolveErrorMessage. The error strings are read in onActivityCreated, so a lookup made
 * before then returns null.
 */
package com.solrovia.playfi.siriusxm.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.Message;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;

public class SiriusXmLoginFragment extends AbsLoginFragment {

    private Button loginButton;

    /**
     * Package-private because UrlOpenClickListener shows it in a toast.
     */
    String urlNotAvailableMessage;

    private String wrongPasswordMessage;

    private String invalidAccountMessage;

    private String maxLoginMessage;

    private String incorrectLoginMessage;

    private String loginFailedTitle;

    @Override
    protected boolean hasNoCredentials() {
        // True only when the manager holds credentials, is not logged in, and auto-login is off.
        return SiriusXmManager.getInstance().hasCredentials() && !SiriusXmManager.getInstance().isLoggedIn()
                && !isAutoLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wrongPasswordMessage = getString(R.string.Password_Is_Not_Valid);
        invalidAccountMessage = getString(R.string.Invalid_Sirius_Account);
        maxLoginMessage = getString(R.string.Max_Login_Exceeded);
        incorrectLoginMessage = getString(R.string.Incorrect_Login);
        urlNotAvailableMessage = getString(R.string.Url_Not_Available);
        loginFailedTitle = getString(R.string.Login_Failed_Title);
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        // Each call makes a new task bound to the base class's broadcast manager as it is at that
        // moment.
        return new LoginTask(localBroadcastManager);
    }

    @Override
    protected String getPasswordKey() {
        return "Password";
    }

    @Override
    protected String getUsernameKey() {
        return "UserName";
    }

    @Override
    protected String getServiceName() {
        // Returns the manager's forgot-password URL, not a fixed service name.
        return SiriusXmManager.getInstance().getForgotPasswordUrl();
    }

    @Override
    protected int getTitleResId() {
        return R.string.Siriusxm_Log_in;
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.siriusxm.login_progress";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.login_fail";
    }

    @Override
    protected void onFormEnabledChanged(boolean enabled) {
        // Relies on onViewBound having already set loginButton.
        loginButton.setEnabled(enabled);
    }

    @Override
    protected boolean isPasswordMasked() {
        return true;
    }

    @Override
    protected void onViewBound(View view) {
        loginButton = view.findViewById(R.id.button3);
        // The same button is enabled and disabled with the form.
        loginButton.setOnClickListener(new UrlOpenClickListener(this));
    }

    @Override
    protected void onLoginError() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.sign_up_fragment");
        // The intent carries no extras and goes through the local broadcast manager, so only
        // receivers in this process registered for that action see it.
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onPostLogin() {

        // getActivity is null once the fragment is detached, and then no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(),
                    urlNotAvailableMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected String getFooterText() {
        return null;
    }

    /**
     * Starts empty. The server message replaces it only when that message is not blank.
     * The status strings apply only when the current message is blank. Statuses outside the
     * four cases get the title.
     */
    public String resolveErrorMessage(SiriusXMException exception) {
        String message = null;
        if (exception.getErrorMessage() != null) {
            if(org.apache.commons.lang3.StringUtils.isNotBlank(exception.getErrorMessage().getMessage())){
                message = exception.getErrorMessage().getMessage();
            }
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(message)) {
            SiriusXmStatus statusType = exception.getErrorEnum();
            // Example: a server message of only spaces with status MAX_LOGIN_EXCEEDED counts as
            // blank, so the result is maxLoginMessage; a message such as "Account locked" keeps
            // its text whatever the status.
            switch (statusType) {
                case INVALID_PASSWORD:
                    message = wrongPasswordMessage;
                    break;
                case INVALID_ACCOUNT:
                    message = invalidAccountMessage;
                    break;
                case MAX_LOGIN_EXCEEDED:
                    message = maxLoginMessage;
                    break;
                case UNSUCCESSFUL_REQUEST:
                    message = incorrectLoginMessage;
                    break;
                default:
                    message = loginFailedTitle;
                    break;
            }
        }

        return message;
    }

    private void addSignInResultExtras(Intent loginSuccessIntent) {
        // Writes the username into the fragment's own arguments bundle, which then also holds it,
        // and copies the bundle into the intent. Without arguments, the manager reloads the lineup,
        // favorites and likes instead.
        if(getArguments() != null) {
            Bundle signInResultExtras = getArguments();
            // This username is the fragment's own field, not the one LoginTask sets in
            // doInBackground.
            signInResultExtras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
            loginSuccessIntent.putExtras(signInResultExtras);
        } else {
            SiriusXmManager.getInstance().refresh();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_SiriusXM;
    }

    /**
     * Uses SiriusXMException as its result for both outcomes, with success marked by the status
     * PLAYFI_SIRIUSXM_SUCCESS. As an inner class it calls the fragment's getView, cancelLogin,
     * isAutoLogin, onLoginResult, enableForm and addSignInResultExtras.
     */
    class LoginTask extends BackgroundTask<String, Void, SiriusXMException> {


        final SiriusXmManager siriusXm;

        /**
         * Shadows the fragment's field of the same name with the manager captured at construction.
         */
        private final androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
        private String username;

        LoginTask(androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager) {
            this.localBroadcastManager = localBroadcastManager;
            siriusXm = SiriusXmManager.getInstance();
        }

        @Override
        protected int getPriority() {
            return 4;
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("SiriusXMLoginFragment", "AsyncLoginTask : onPreExecute() called with: ");
            if (getView() != null) {
                // Runs only while the fragment has a view.
                cancelLogin();
            }
        }

        @Override
        protected SiriusXMException doInBackground(String... params) {

            try {
                // Registration comes first when data isn't ready, and a SiriusXMException from any
                // step skips the steps after it.
                if (!siriusXm.isDataReady()) {
                    siriusXm.registerUser();
                }

                // Under auto-login params are not read; otherwise they must hold the username at
                // index 0 and the password at index 1.
                if (isAutoLogin()) {
                    siriusXm.logout();
                }else {
                    username = params[0];
                    String password = params[1];
                    siriusXm.login(username, password);
                }

            } catch (SiriusXMException e) {
                // The status listener hears about the failure before the exception is returned as
                // the result.
                if (siriusXm.getStatusListener() != null) {
                    siriusXm.getStatusListener().onError(e);
                }
                return e;
            }

            // Both paths return an exception, so onPostExecute never gets null.
            return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException result) {
            Logger.debug("SiriusXMLoginFragment", "BYPASS : onPostExecute() called with: result = [" + result + " ErrorEnum : "
                            + result.getErrorEnum() + "]");
            // The status listener gets the result text only for failures.
            if (result.getErrorEnum() != SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS && siriusXm.getStatusListener() != null) {
                siriusXm.getStatusListener().onResult("SiriusXm : Inside AsyncLoginTask, onPostExecute : Login Status : " + result);
            }

            if (result.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                Message[] messages = result.getMessages();
                if (messages != null && messages.length > 0) {
                    for (Message message : messages) {
                        // The first message with code 104 ends handling: its text goes to
                        // onLoginResult with an empty bundle, and the success broadcast, the
                        // migration and enableForm are all skipped.
                        if (message.getCode() == 104) {
                            onLoginResult(message.getMessage(), new Bundle());
                            return;
                        }
                    }
                }
                // The migration runs alongside the broadcast, and nothing waits for it.
                new Thread(new LoginSuccessRunnable(this)).start();

                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.login_success");
                // Extras must be added before sending for receivers to see them; without fragment
                // arguments this refreshes the manager instead.
                addSignInResultExtras(intent);
                localBroadcastManager.sendBroadcast(intent);
            } else {
                // Network and SSL failures go to the general error handler
                if (result.getErrorEnum() == SiriusXmStatus.CONNECTION_FAILED ||
                        result.getErrorEnum() == SiriusXmStatus.CONNECTION_TIMEOUT ||
                        result.getErrorEnum() == SiriusXmStatus.SOCKET_TIMEOUT ||
                        result.getErrorEnum() == SiriusXmStatus.SSL_PEER_UNVERIFIED ||
                        result.getErrorEnum() == SiriusXmStatus.PLAYFI_SSL_PEER_UNVERIFIED ||
                        result.getErrorEnum() == SiriusXmStatus.SSL_PROTOCOL_EXCEPTOION ||
                        result.getErrorEnum() == SiriusXmStatus.UNKNOWN_HOST ||
                        result.getErrorEnum() == SiriusXmStatus.INTERNAL_ERROR) {

                    Logger.debug("SiriusXMLoginFragment", "Throwing SiriusXmGeneralError : " + result.getErrorEnum());
                    // The error handler gets the result and the manager's current zone;
                    // onLoginResult is not called here.
                    SiriusXmErrorHandler.getInstance().setError(result, SiriusXmManager.getInstance().getZone());
                } else {

                    // Other failures pass the exception under
                    // "com.solrovia.playfi.siriusxm.extra.exception" together with the text from
                    // resolveErrorMessage.
                    Bundle extras = new Bundle();
                    extras.putSerializable("com.solrovia.playfi.siriusxm.extra.exception", result);

                    onLoginResult(resolveErrorMessage(result), extras);
                }
            }
            // Reached on every path except the 104 early return.
            enableForm();

        }

    }
}
