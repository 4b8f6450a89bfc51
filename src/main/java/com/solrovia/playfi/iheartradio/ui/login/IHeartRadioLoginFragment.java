/*
 * Drives sign-in to a radio streaming service by two routes: username and password through
 * LoginTask, or device activation through DeviceActivationTask, which fetches a code, opens a
 * browser, polls status and then logs in with a signed device token. Both routes end in
 * RegistrationTask, which registers the client only while no registration flag is saved,
 * prefetches the catalog and broadcasts success. hasNoCredentials picks the route by setting
 * taskType from saved preferences, and createBackgroundTask turns that value into a task, while
 * onLoginError starts the code fetch. The tasks share preferences, taskType, lastError and
 * autoLoginDisabled, and report progress, success or failure as local broadcasts.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.iheartradio.AccountRequestType;
import com.solrovia.playfi.sdk.iheartradio.CodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.Login;
import com.solrovia.playfi.sdk.iheartradio.RegisterClient;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class IHeartRadioLoginFragment extends AbsLoginFragment {

    private final String logTag = "iHeartRadioLoginFragment";
    /**
     * Read from IHeartRadioManager.getCachedAccountId() in onCreate and handed to every
     * DeviceActivationTask; it is null until onCreate has run.
     */
    private String deviceId;
    /**
     * Assigned in onAttach; every task and hasNoCredentials read it, so none of them may run
     * before the fragment is attached.
     */
    private SecureSharedPreferences preferences;
    /**
     * Holds only the RegistrationTask started by LoginTask; the ones started from
     * DeviceActivationTask are not kept here.
     */
    private RegistrationTask registrationTask;
    /**
     * Chosen by hasNoCredentials and read by createBackgroundTask and areCredentialsPresent;
     * createBackgroundTask replaces null with LOG_IN.
     */
    private AccountRequestType taskType;
    /**
     * Written by the task callbacks and read by shouldShowStatusMessages, showLoginFailureToast
     * and enableForm, which resets it to SUCCESS after showing its message.
     */
    private IHeartRadioError lastError = IHeartRadioError.SUCCESS;
    /**
     * Taken from the fragment arguments; when true, hasNoCredentials does not load the saved
     * username and password and defers to the base class.
     */
    private boolean isLogout;

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_IHeartRadio_Home;
    }

    @Override
    protected String getServiceName() {
        return AppSession.getInstance().getLocale();
    }

    @Override
    protected String getDefaultUsername() {
        return AppSession.getInstance().getRegion();
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.login_fail";
    }

    @Override
    protected String getUsernameKey() {
        return "iheartradio_username";
    }

    @Override
    protected String getPasswordKey() {
        return "iheartradio_password";
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected Boolean isInfoTextEnabled() {
        return true;
    }

    @Override
    protected BackgroundTask<String, Void, ?> createBackgroundTask() {
        // The changed-since time is stored as a decimal string, so "1700" becomes 1700L; a value
        // that is not a number makes Long.valueOf throw NumberFormatException.
        String registrationTimestamp = preferences.getString2("iheartradio_new_changed_since_time", null);
        long changedSinceTime = 0;
        if (registrationTimestamp != null) {
            changedSinceTime = Long.valueOf(registrationTimestamp);
        } else {
            changedSinceTime = 0;
        }

        Logger.debug(logTag, "getBackgroundTask called. task type : " + taskType);
        // Handling for invalid taskType.
        if (taskType == null) {
            taskType = AccountRequestType.LOG_IN;
        }

        // LOG_IN and REGISTRATION both build a LoginTask and differ only in what its onPostExecute
        // does next; GET_CODE yields no task because onLoginError starts that step; both
        // activation steps build a DeviceActivationTask with the cached deviceId.
        switch (taskType) {
            case LOG_IN:
                return new LoginTask(AccountRequestType.LOG_IN, changedSinceTime);
            case REGISTRATION:
                return new LoginTask(AccountRequestType.REGISTRATION, changedSinceTime);
            case GET_CODE:
                return null;
            case GET_STATUS:
                return new DeviceActivationTask(taskType, deviceId);
            case LOGIN_3RD_PARTY:
                return new DeviceActivationTask(taskType, deviceId);
        }
        // Reached only by an enum value not handled above, which then produces no task.
        return null;
    }

    @Override
    protected String getCancelAction() {
        return "com.solrovia.playfi.iheartradio.login_progress";
    }

    /**
     * Begins the activation route with a GET_CODE task; the empty argument array is harmless
     * because DeviceActivationTask never reads its params.
     */
    @Override
    protected void onLoginError() {
        // Getting activation code
        new DeviceActivationTask(AccountRequestType.GET_CODE, deviceId).execute(new String[] {});
    }

    @Override
    protected boolean isPasswordMasked() {
        return true;
    }

    @Override
    protected boolean shouldShowStatusMessages() {
        // True only for these seven errors; any other value, SUCCESS included, leaves status
        // messages off.
        return lastError == IHeartRadioError.IHEARTRADIO_BAD_REQUEST ||
                lastError == IHeartRadioError.IHEARTRADIO_INVALID_PASSWORD ||
                lastError == IHeartRadioError.IHEARTRADIO_INVALID_USER ||
                lastError == IHeartRadioError.IHEARTRADIO_AUTHORIZATION_ERROR ||
                lastError == IHeartRadioError.IHEARTRADIO_JSON_ERROR ||
                lastError == IHeartRadioError.IHEARTRADIO_REQ_ERROR_UNAUTH ||
                lastError == IHeartRadioError.IHEARTRADIO_ACCESS_DENIED;
    }

    @Override
    protected void showLoginFailureToast() {
        // Uses lastError, so the toast reflects the most recent failure recorded by a task.
        IHeartRadioManager.showErrorToast(getActivity(), lastError);
    }

    @Override
    public void enableForm() {
        // Shows the incorrect-credentials message once per failure and then clears lastError, so a
        // later enableForm call with no new failure shows nothing.
        if (lastError != IHeartRadioError.SUCCESS) {
            showStatusMessage(getString(R.string.IHeartRadio_Incorrect_Credentials));
            lastError = IHeartRadioError.SUCCESS;
        }
        super.enableForm();
    }

    /**
     * Runs the device-activation chain: GET_CODE leads to browser activation, GET_STATUS leads to
     * LOGIN_3RD_PARTY, and that leads to RegistrationTask. Each step starts the next from
     * onPostExecute.
     */
    private class DeviceActivationTask extends PriorityTask<String, Void, IHeartRadioError> {

        /**
         * Each of these is filled by doInBackground only for its own task type and read in
         * onPostExecute; a new task is made for every step, so the other two stay null.
         */
        private CodeDataSet codeData;
        private DeviceProfile deviceProfile;
        /**
         * These shadow the fragment fields of the same names, so changing them here leaves the
         * fragment's taskType and deviceId untouched.
         */
        private AccountRequestType taskType;
        private String deviceId;
        private Login login;

        /**
         * Task to start Device Activation
         *
         * @param taskType type of request
         * @param deviceId device id for registration
         */
        DeviceActivationTask(AccountRequestType taskType, String deviceId) {
            this.taskType = taskType;
            this.deviceId = deviceId;
        }

        @Override
        protected void onPreExecute() {
            // Only the two steps that run without user input announce progress; GET_CODE sends no
            // broadcast.
            if (taskType == AccountRequestType.GET_STATUS || taskType == AccountRequestType.LOGIN_3RD_PARTY) {
                Intent loginPrimitiveProgressIntent = new Intent();
                loginPrimitiveProgressIntent.setAction("com.solrovia.playfi.iheartradio.login_progress");
                localBroadcastManager.sendBroadcast(loginPrimitiveProgressIntent);
            }
        }

        @Override
        protected IHeartRadioError doInBackground(final String... params) {
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            final AppSession iHRApi = AppSession.getInstance();

            try {
                switch (taskType) {
                    case GET_CODE:
                        codeData = iHRApi.getCodes(deviceId);
                        break;
                    case GET_STATUS:
                        // Queries the device profile with the activation code that the GET_CODE
                        // step saved.
                        deviceProfile = iHRApi.getDeviceProfileFor(deviceId, preferences.getString2("iheartradio_activation_code", ""));
                        break;
                    case LOGIN_3RD_PARTY:
                        // The token is the SHA-1 hex of key, deviceId and millisecond timestamp
                        // joined as strings; for deviceId "d1" at time 1000 the input is the key
                        // followed by "d1" and "1000", and that same "1000" is sent along with the
                        // hash.
                        long timeStamp = System.currentTimeMillis();
                        String apiKey = "API_KEY_PLACEHOLDER";
                        String hashedApiKeyTimeStamp = IHeartRadioManager.sha1Hex(apiKey + deviceId + String.valueOf(timeStamp));
                        login = iHRApi.loginWithToken(deviceId, String.valueOf(timeStamp), hashedApiKeyTimeStamp, false);

                        // A login with a session saves the profile id as username and deviceId as
                        // external id, then clears the activation code, so the next
                        // hasNoCredentials picks LOGIN_3RD_PARTY instead of GET_STATUS.
                        if (login != null && login.getSessionId() != null) {
                            Logger.debug(logTag, "Login#rdParty returned. Now going for Registration ");
                            //store user name and activation code set to null
                            preferences.putString("iheartradio_username", "" + login.getProfileId());
                            preferences.putString("iheartradio_device_external_id", deviceId);
                            preferences.putString("iheartradio_activation_code", null);
                            IHeartRadioManager.getInstance().syncUserData(preferences);
                        }
                        break;
                }
            } catch (IHeartRadioException e) {
                error = e.getIHeartRadioErrorEnum();
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            if (error == IHeartRadioError.SUCCESS) {
                lastError = error;
                if (taskType == AccountRequestType.GET_CODE) {
                    if (codeData != null) {
                        // check whether device is already registered
                        if (codeData.checkIfDeviceIsAlreadyRegistered()) {
                            String activationCode = preferences.getString2("iheartradio_previously_logged_in_activation_code", null);

                            if (activationCode == null) {
                                Logger.debug(logTag, "Device is already registered and previous activation code is null... Calling Login3rdParty..");
                                new DeviceActivationTask(AccountRequestType.LOGIN_3RD_PARTY, deviceId).execute();
                            } else {
                                codeData.setCode(activationCode);
                            }
                        }

                        // The code is saved as both current and previous even when the fragment
                        // has no view; the browser opens only while a view and an activity exist.
                        if (codeData.getCode() != null) {
                            final Uri uri = AppSession.getInstance().getArtworkUri(codeData.getCode());
                            Logger.debug(logTag, "getCode Returned... navigating to browser for activation...");
                            // store user name and activation code
                            preferences.putString("iheartradio_activation_code", codeData.getCode());  //Activation code received from getCodes
                            preferences.putString("iheartradio_previously_logged_in_activation_code", codeData.getCode());
                            if (getView() != null && getActivity() != null) {
                                hideKeyboard();
                                clearCredentials();
                                // Re-enables auto-login so that, on return from the browser,
                                // hasNoCredentials finds the saved activation code and chooses
                                // GET_STATUS.
                                autoLoginDisabled = false;
                                com.solrovia.playfi.AppSession.openUrl(getActivity(), uri);
                            }
                        }
                        // Keeps GET_CODE out of the branches below; a GET_CODE with null codeData
                        // instead falls through to the final else, finds login null and broadcasts
                        // login_fail.
                        return;
                    }
                }
                if (taskType == AccountRequestType.GET_STATUS) {
                    // A failed or missing profile clears the saved code, so auto-login will not
                    // retry GET_STATUS with it, and disables auto-login for the failure broadcast.
                    if (deviceProfile != null && deviceProfile.isSuccess()) {
                        Logger.debug(logTag, "getStatus Returned... Calling Login3rdParty..");
                        new DeviceActivationTask(AccountRequestType.LOGIN_3RD_PARTY, deviceId).execute();
                    } else {
                        //Device Un-registered
                        preferences.putString("iheartradio_activation_code", null);
                        autoLoginDisabled = true;
                        Intent loginProgressBar = new Intent();
                        loginProgressBar.setAction("com.solrovia.playfi.iheartradio.login_fail");
                        loginProgressBar.putExtra("com.solrovia.playfi.iheartradio.ignore_saved_login", autoLoginDisabled);
                        localBroadcastManager.sendBroadcast(loginProgressBar);
                    }
                } else {
                    // This else serves LOGIN_3RD_PARTY and a GET_CODE that returned no data; only
                    // a login with no errors moves on to registration.
                    if (login != null && login.getErrors() == null) {
                        new RegistrationTask(AccountRequestType.REGISTRATION).execute();
                    } else {
                        autoLoginDisabled = true;
                        Intent loginProgressBar = new Intent();
                        loginProgressBar.setAction("com.solrovia.playfi.iheartradio.login_fail");
                        loginProgressBar.putExtra("com.solrovia.playfi.iheartradio.ignore_saved_login", autoLoginDisabled);
                        localBroadcastManager.sendBroadcast(loginProgressBar);
                    }
                }
            } else {
                // Any error from doInBackground ends the chain with login_fail and a request to
                // ignore saved login.
                autoLoginDisabled = true;
                Intent loginProgressBar = new Intent();
                loginProgressBar.setAction("com.solrovia.playfi.iheartradio.login_fail");
                loginProgressBar.putExtra("com.solrovia.playfi.iheartradio.ignore_saved_login", autoLoginDisabled);
                localBroadcastManager.sendBroadcast(loginProgressBar);
            }
        }
    }

    /**
     * Sends the entered username and password to the service, saves them only on an error-free
     * response, and then either broadcasts success or hands off to RegistrationTask.
     */
    private class LoginTask extends PriorityTask<String, Void, IHeartRadioError> {
        private String username;
        private String password;
        private AccountRequestType taskType;
        private long changedSinceTime;

        /**
         * Task to perform LOG_IN requests.
         *
         * @param taskType         Can be either LOG_IN or REGISTRATION.
         * @param changedSinceTime changed since time stored in preferences, or 0.
         */
        LoginTask(AccountRequestType taskType, long changedSinceTime) {
            this.taskType = taskType;
            this.changedSinceTime = changedSinceTime;
        }

        @Override
        protected void onPreExecute() {
            cancelLogin();
        }

        @Override
        protected IHeartRadioError doInBackground(final String... args) {
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            // The caller must pass the username at index 0 and the password at index 1; fewer
            // arguments throw ArrayIndexOutOfBoundsException.
            username = args[0];
            password = args[1];

            AppSession manager = AppSession.getInstance();
            try {
                Login login = manager.login(username, password);

                // Credentials are saved only when the response carries no errors. error stays
                // SUCCESS unless an exception is thrown, so an error response still reaches the
                // success path in onPostExecute.
                if (login != null && login.getErrors() == null) {
                    preferences.putString("iheartradio_username", username);
                    preferences.putString("iheartradio_password", password);
                    IHeartRadioManager.getInstance().syncUserData(preferences);
                }
            } catch (IHeartRadioException e) {
                error = e.getIHeartRadioErrorEnum();
            }

            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            if (error == IHeartRadioError.SUCCESS) {

                // For LOG_IN, success is broadcast here; when the fragment was launched
                // externally, its own arguments bundle is changed to add the username and then
                // copied into the intent extras.
                if (taskType == AccountRequestType.LOG_IN) {
                    Intent intent = new Intent();
                    if (getArguments() != null && getArguments().containsKey("com.solrovia.playfi.extra.login.launched_externally")) {
                        Bundle arguments = getArguments();
                        arguments.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                        intent.putExtras(arguments);
                    }

                    intent.setAction("com.solrovia.playfi.iheartradio.login_success");
                    localBroadcastManager.sendBroadcast(intent);
                }

                // Registration
                if (taskType == AccountRequestType.REGISTRATION) {
                    registrationTask = new RegistrationTask(AccountRequestType.REGISTRATION);
                    registrationTask.execute();
                }

                // If successfully logged in, then the keyboard should be dismissed.
                hideKeyboard();
            } else {
                // lastError is set before onLoginResult and the enableForm call below, so
                // enableForm shows the incorrect-credentials message and then clears it.
                lastError = error;
                String toastMessage = "";
                if (getView() != null) {
                    // The message is resolved only while the fragment has a view; otherwise an
                    // empty message is passed.
                    toastMessage = getString(R.string.IHeartRadio_Incorrect_Credentials);
                }

                onLoginResult(toastMessage, new Bundle());
            }

            // Runs on both outcomes, so the form is enabled again after success as well as after
            // failure.
            enableForm();
        }
    }

    /**
     * Registers the client once, prefetches the catalog and broadcasts the final success; every
     * instance made in this fragment uses REGISTRATION.
     */
    private class RegistrationTask extends PriorityTask<Void, Void, IHeartRadioError> {

        private AccountRequestType taskType;

        RegistrationTask(AccountRequestType taskType) {
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            cancelLogin();
        }

        @Override
        protected IHeartRadioError doInBackground(Void... args) {
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            // Registration is attempted only while the user_registered flag is absent; once it
            // holds "true", later runs go straight to the prefetch.
            if (preferences.getString2("user_registered", null) == null) {
                try {
                    if (!isCancelled()) {
                        RegisterClient registerClient = AppSession.getInstance().registerClient(android.os.Build.VERSION.RELEASE, "Play-Fi", "Android");

                        // Only an error-free reply with a nonzero client instance id sets the
                        // flag; otherwise it stays unset and the next run tries again.
                        if (registerClient != null && registerClient.getErrors() == null && registerClient.getClientInstanceId() != 0) {
                            preferences.putString("user_registered", "true");
                        }
                    }
                } catch (final IHeartRadioException ihre) {
                    ihre.printStackTrace();
                    error = ihre.getIHeartRadioErrorEnum();
                    // Returning here skips the catalog prefetch when registration throws.
                    return error;
                }
            }

            // Runs whether registration was just done or skipped because the flag was already set.
            IHeartRadioManager.getInstance().prefetchCatalog(getActivity());

            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            if (error == IHeartRadioError.SUCCESS) {
                lastError = error;

                // Together with a saved changed-since time, init_finished makes a later
                // hasNoCredentials choose LOG_IN over REGISTRATION.
                if (!isCancelled()) {
                    preferences.putString("init_finished", "true");
                }

                switch (taskType) {
                    case LOG_IN:
                    case REGISTRATION:
                        Intent intent = new Intent();

                        if (getArguments() != null && getArguments().containsKey("com.solrovia.playfi.extra.login.launched_externally")) {
                            Bundle arguments = getArguments();
                            // This username is the fragment's field, the one hasNoCredentials
                            // fills from preferences, not the private copy in LoginTask.
                            arguments.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                            intent.putExtras(arguments);
                        }

                        intent.setAction("com.solrovia.playfi.iheartradio.login_success");
                        localBroadcastManager.sendBroadcast(intent);
                        break;
                    default:
                }

            } else {
                // Mirrors the LoginTask failure path but does not call enableForm.
                lastError = error;
                String toastMessage = "";

                if (getView() != null) {
                    toastMessage = getString(R.string.IHeartRadio_Incorrect_Credentials);
                }

                onLoginResult(toastMessage, new Bundle());
            }
        }
    }


    @Override
    protected boolean areCredentialsPresent(final String username, final String password) {
        // The activation routes use no typed credentials, so they report credentials present
        // whatever the username and password are.
        if (taskType == AccountRequestType.GET_STATUS || taskType == AccountRequestType.LOGIN_3RD_PARTY) {
            return true;
        } else {
            return super.areCredentialsPresent(username, password);
        }
    }

    @Override
    protected boolean hasNoCredentials() {
        // Precedence: a saved activation code leads to GET_STATUS, then a saved external device id
        // to LOGIN_3RD_PARTY, then saved credentials; autoLoginDisabled blocks the first two.
        if (!autoLoginDisabled && preferences.getString2("iheartradio_activation_code", null) != null) {
            Logger.debug(logTag, "shouldPerformAutoLogin() called. task enum : GET STATUS ");
            taskType = AccountRequestType.GET_STATUS;
            return true;
        } else if (!autoLoginDisabled && preferences.getString2("iheartradio_device_external_id", null) != null) {
            Logger.debug(logTag, "shouldPerformAutoLogin() called. task enum : LOGIN_3RD_PARTY ");
            taskType = AccountRequestType.LOGIN_3RD_PARTY;
            return true;
        } else {
            // A logout, credentials already held, or disabled auto-login defers to the base class
            // and leaves taskType as it was.
            if (isLogout || username != null || password != null || autoLoginDisabled) {
                return super.hasNoCredentials();
            }

            // Loads the saved credentials into the fragment's own username and password fields,
            // which RegistrationTask later reads.
            username = preferences.getString2("iheartradio_username", null);
            password = preferences.getString2("iheartradio_password", null);

            // Without saved credentials, fall back to the third-party login
            if (username == null || password == null) {
                Logger.debug(logTag, "shouldPerformAutoLogin() called.. username and password is null. Hence task enum : LOGIN_3RD_PARTY ");
                taskType = AccountRequestType.LOGIN_3RD_PARTY;
                return true;
            } else {
                // If current saved user has already completed the cataloging and initial data parsing
                // LOG_IN else REGISTRATION.
                if (preferences.getString2("iheartradio_new_changed_since_time", null) != null
                        && preferences.getString2("init_finished", null) != null) {
                    Logger.debug(logTag, "shouldPerformAutoLogin() called. task enum: LOG_IN ");
                    taskType = AccountRequestType.LOG_IN;
                } else {
                    Logger.debug(logTag, "shouldPerformAutoLogin() called. task enum : REGISTRATION ");
                    taskType = AccountRequestType.REGISTRATION;
                }

                return true;
            }
        }
    }

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        // Cached here so that every activation task created later has the device id.
        deviceId = IHeartRadioManager.getCachedAccountId();
        if (getArguments() != null) {
            isLogout = getArguments().getBoolean("com.solrovia.playfi.iheartradio.is_logout", false);
            // Uses the same ignore_saved_login key that the failure broadcasts carry, so a
            // fragment opened with it skips the auto-login routes in hasNoCredentials.
            autoLoginDisabled = getArguments().getBoolean("com.solrovia.playfi.iheartradio.ignore_saved_login", false);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so preferences is set before any code that reads it.
        preferences = SecureSharedPreferences.getInstance(getActivity());
    }

    @Override
    protected Drawable getUpIndicator() {
        final Context context = getContext();
        // Builds the up indicator by combining the themed small back arrow with the service's
        // icon.
        return com.solrovia.playfi.AppSession.combineImages(context.getResources(), com.solrovia.playfi.AppSession.getThemeResourceId(context, R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }
}
