/*
 * Shows a themed username and password form, sets the action bar, and runs a subclass-built login
 * task. Views are looked up and wired in onActivityCreated, after onCreateView has inflated them.
 * On resume, if no credentials are held and auto login is not disabled, stored values are read
 * from SecureSharedPreferences and passed to startLogin, which replaces any running task. Results
 * return through onLoginResult and cancellation through cancelLogin; both broadcast the subclass
 * actions through the local broadcast manager only for an automatic login. Credentials, the auto
 * login flag and a visible status message are saved in onSaveInstanceState and read back in
 * onViewStateRestored.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;

/**
 * Base fragment for signing in to a service with a username and a password.
 */
public abstract class AbsLoginFragment extends Fragment {

    /**
     * At most one login task is held; startLogin replaces it and cancelBackgroundTask clears it.
     */
    private BackgroundTask<String, Void, ?> backgroundTask;
    private InputMethodManager inputMethodManager;
    /**
     * These four fields are package-private, so other classes in this package can reach them
     * directly.
     */
    EditText usernameEditText;
    EditText passwordEditText;
    TextView statusText;
    Button signInButton;
    private Button cancelButton;
    private TextView forgotPasswordTextView;
    private TextView infoExtraTextView;
    private ProgressBar statusProgressBar;
    /**
     * Set by clearCredentials while the fragment is not visible, then consumed once in
     * onViewStateRestored.
     */
    private boolean clearFieldsOnRestore;
    /**
     * Set by markCancelled; it makes hasNoCredentials false, so onResume no longer starts an
     * automatic login.
     */
    protected boolean autoLoginDisabled;
    /**
     * Set when a login is started with the stored credentials.
     */
    boolean autoLogin;
    /**
     * The credentials last read or restored; both being null is what hasNoCredentials checks for.
     */
    protected String username;
    protected String password;
    /**
     * Assigned in onAttach and used for the success and cancel broadcasts.
     */
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Created in onCreateView and reused for the up indicator and for reading stored preferences.
     */
    protected ContextThemeWrapper themedContext;

    /**
     * Returns the succes action.
     * @return Returns the succes action.
     */
    protected abstract String getSuccessAction();
    /**
     * Returns the username key.
     * @return Returns the username key.
     */
    protected abstract String getUsernameKey();
    /**
     * Returns the password key.
     * @return Returns the password key.
     */
    protected abstract String getPasswordKey();
    /**
     * Returns the cancel action.
     * @return Returns the cancel action.
     */
    protected abstract String getCancelAction();
    /**
     * Returns the BackgroundTask.
     * @return Returns the BackgroundTask.
     */
    protected abstract BackgroundTask<String, Void, ?> createBackgroundTask();
    /**
     * Returns the footer text.
     * @return Returns the footer text.
     */
    protected abstract String getFooterText();
    /**
     * Returns the service name.
     * @return Returns the service name.
     */
    protected abstract String getServiceName();
    /**
     * Returns the theme resource id used for the themed context.
     * @return Returns the theme resource id.
     */
    protected abstract int getLayoutResId();

    /**
     * Returns the right image to be shown as the back button on the action bar, according to current theme.
     * @return the right image
     */
    protected Drawable getUpIndicator() {
        // Resolves the homeAsUpIndicator attribute against themedContext, so it must only run
        // after onCreateView has created that context.
        return getResources().getDrawable(AppSession.getThemeResourceId(themedContext, R.attr.homeAsUpIndicator));
    }

    protected String getLargeIconDescription() {
        return null;
    }

    /**
     * Called before any field is looked up in bindViews, so subclasses can prepare the view first.
     */
    protected void onViewBound(View v) {
    }

    protected boolean shouldShowStatusMessages() {
        // Returning false sends every message, even a non-blank one, to the failure toast.
        return true;
    }
    /**
     * Returns the title resId
     * @return Returns the title resId
     */
    protected int getTitleResId() {
        return R.string.Empty_String;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value from getLayoutResId is applied as the theme of the wrapper, not as a layout.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getLayoutResId());

        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            // The up button is always enabled here, and the title defaults to the
            // R.string.Empty_String resource.
            actionBar.setTitle(getString(getTitleResId()));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getUpIndicator());
        }

        LayoutInflater layoutInflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing container with attachToRoot false gives correct layout params without adding the
        // view; the fragment framework attaches it.
        return layoutInflater.inflate(R.layout.generic_fragment_login, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here so broadcasts work no matter when a login result arrives after attach.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected boolean isPasswordMasked() {
        return true;
    }

    protected Boolean isInfoTextEnabled() {
        return false;
    }

    protected void onFormEnabledChanged(boolean enabled) {

    }

    /**
     * Example: with isPasswordMasked true, currentState true shows the plain text and currentState
     * false masks it again; a subclass returning false from isPasswordMasked flips this mapping.
     */
    void togglePasswordVisibility(boolean currentState) {
        // The cursor position is read before the input type changes and then restored, so it stays
        // where the user left it.
        int start = passwordEditText.getSelectionEnd();
        if (isPasswordMasked() == currentState) {
            passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEditText.setTransformationMethod(null);
        } else {
            passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
        passwordEditText.setSelection(start);
    }

    private void setFormEnabled(boolean enabled){
        // The subclass hook runs first, before any view changes.
        onFormEnabledChanged(enabled);
        // The progress bar is shown only while the form is disabled.
        statusProgressBar.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        usernameEditText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
        // Android's setFocusable(false) also clears focusable-in-touch-mode, so enabling must set
        // it back explicitly below.
        usernameEditText.setFocusable(enabled);
        passwordEditText.setFocusable(enabled);
        if(enabled){
            usernameEditText.setFocusableInTouchMode(true);
            passwordEditText.setFocusableInTouchMode(true);
        }
        forgotPasswordTextView.setEnabled(enabled);
        signInButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        // A null from isInfoTextEnabled counts as false, and this view ignores the enabled
        // argument entirely.
        Boolean infoExtraEnabled = isInfoTextEnabled() != null ? isInfoTextEnabled() : false;
        infoExtraTextView.setEnabled(infoExtraEnabled);
    }

    private void cancelBackgroundTask(){
        // Only an unfinished task is cancelled, but the field is cleared in every case, so the
        // next startLogin can create a fresh task.
        if(backgroundTask != null && backgroundTask.getStatus() != BackgroundTask.Status.FINISHED){
            backgroundTask.cancel(true);
        }
        backgroundTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps backgroundTask across configuration changes, which lets
        // onViewStateRestored find a task that is still running.
        setRetainInstance(true);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This needs getView, so it must run after onCreateView has returned the layout.
        bindViews();
    }

    public void setUsername(String username){
        // Before bindViews, or if either field was not found, the call does nothing and does not
        // even store the username.
        if(usernameEditText != null && passwordEditText != null){
            usernameEditText.setText(username);
            this.username = username;
            passwordEditText.setSelected(true);
        }
    }

    private void bindViews(){
        final View v = getView();
        // With no view, nothing is bound and every view field stays null.
        if(v != null){
            onViewBound(v);
            usernameEditText = v.findViewById(R.id.username_edittext);
            passwordEditText = v.findViewById(R.id.password_edittext);
            statusProgressBar = v.findViewById(R.id.status_progress_bar);
            statusText = v.findViewById(R.id.status_text);
            CheckBox showPasswordCheckBox = v.findViewById(R.id.sign_in_password_checkbox);
            signInButton = v.findViewById(R.id.button1);
            cancelButton = v.findViewById(R.id.button2);
            forgotPasswordTextView = v.findViewById(R.id.forgot_password_textview);
            infoExtraTextView = v.findViewById(R.id.info_extra_textview);

            // The content description is set only when the subclass returns non-blank text, so the
            // default null leaves the image as it is.
            if(org.apache.commons.lang3.StringUtils.isNotBlank(getLargeIconDescription())) {
                ImageView imgLargeIcon = v.findViewById(R.id.imgLargeIcon);
                imgLargeIcon.setContentDescription(getLargeIconDescription());
            }

            // A username passed in the fragment arguments under this key pre-fills the form
            // through setUsername.
            if (getArguments() != null) {
                String savedUsername = getArguments().getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                this.setUsername(savedUsername);
            }

            usernameEditText.addTextChangedListener(new FormValidationWatcher(this));
            passwordEditText.addTextChangedListener(new FormValidationWatcherSecond(this));
            // Masking is applied at bind time only when isPasswordMasked is true; otherwise the
            // layout's own input type stays.
            if(isPasswordMasked()) {
                passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Each listener receives this fragment and calls back into it when its event fires.
            signInButton.setOnClickListener(new SearchSubmitClickListener(this));
            passwordEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
            cancelButton.setOnClickListener(new RegistrationLinkListener(this));
            forgotPasswordTextView.setOnClickListener(new ForgetPasswordLinkListener(this));
            infoExtraTextView.setOnClickListener(new ExtraInfoLinkListener(this));
            showPasswordCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        }
    }

    /**
     * Ignored once the view is gone. A blank message, or any message while
     * shouldShowStatusMessages is false, leads to the login failure toast instead.
     */
    protected void showStatusMessage(String message) {
        if(getView() == null)
            return;
        if (shouldShowStatusMessages() && org.apache.commons.lang3.StringUtils.isNotBlank(message)) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(message);
        } else {
            showLoginFailureToast();
        }
    }

    /**
     * Does nothing while the fragment has no view, because the view fields may be unbound.
     */
    public void enableForm(){
        if(getView() != null){
            setFormEnabled(true);
        }
    }

    protected void onPreLogin() {
    }

    protected void onLoginError() {
    }

    protected void onPostLogin() {
    }

    protected boolean isAutoLogin() {
        return autoLogin;
    }

    protected String getDefaultUsername() {
        return null;
    }

    /**
     * Broadcasts the success action for an automatic login and shows the given message.
     *
     * @param loginMessage message shown in the status text
     * @param info extras of the success broadcast
     */
    public void onLoginResult(String loginMessage, Bundle info) {
        // The success broadcast, carrying the extras from info, is sent only for automatic logins;
        // the message is shown in both cases, and a blank one becomes the failure toast.
        if (autoLogin) {
            Intent intent = new Intent();
            intent.setAction(getSuccessAction());
            intent.putExtras(info);
            localBroadcastManager.sendBroadcast(intent);
        }
        showStatusMessage(loginMessage);
    }

    protected boolean hasNoCredentials() {
        // Example: after setUsername stores a name while password is still null, this returns
        // false, so onResume does not start an automatic login.
        return username == null && password == null && !autoLoginDisabled;
    }

    protected void showLoginFailureToast() {
        // The toast is skipped when the fragment is detached or has no view.
        if(getActivity() != null && getView() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Login_Failure), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Neither value may be blank, otherwise startLogin starts no task.
     */
    protected boolean areCredentialsPresent(String username, String password) {
        return !org.apache.commons.lang3.StringUtils.isBlank(username) && !org.apache.commons.lang3.StringUtils.isBlank(password);
    }

    /**
     * Cancels a running task and starts a new login task when both credentials are present.
     */
    final void startLogin(String username, String password) {
        // Any earlier task is cancelled first, even when the new credentials turn out blank and no
        // new task starts.
        cancelBackgroundTask();

        if(areCredentialsPresent(username, password)){
            if(backgroundTask == null){
                backgroundTask = createBackgroundTask();
                // A subclass may return null; that is only logged and no login starts.
                if (backgroundTask != null) {
                    backgroundTask.execute(username, password);
                } else {
                    Logger.debug("AbsLoginFragment" , "BackgroundTask is null");
                }
            }
        }
    }

    protected void hideKeyboard() {
        // Uses the password field's window token, so bindViews must have run; inputMethodManager
        // is assigned in onActivityCreated.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }
    /**
     * Hides the keyboard and the status text and disables the form; for an automatic login the cancel action is
     * broadcast as well.
     */
    public void cancelLogin() {
        if(getView() == null)
            return;
        hideKeyboard();
        statusText.setVisibility(View.INVISIBLE);
        // Disabling the form also makes the progress bar visible.
        setFormEnabled(false);
        if (autoLogin) {
            Intent intent = new Intent();
            intent.setAction(getCancelAction());
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    /**
     * Starts a login with the stored credentials when none are set yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stored values are read only when no credentials are held; if either value read is blank
        // or null, startLogin starts no task, yet autoLogin still stays true.
        if (hasNoCredentials()) {
            SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(themedContext);
            username = prefs.getString2(getUsernameKey(), null);
            password = prefs.getString2(getPasswordKey(), null);
            autoLogin = true;
            startLogin(username, password);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Credentials are stored under the subclass keys, the same keys that onViewStateRestored
        // reads back.
        outState.putString(getUsernameKey(), username);
        outState.putString(getPasswordKey(), password);
        outState.putBoolean("AutoLogin", autoLogin);

        // The message is saved only while it is visible, so a hidden status text is not restored.
        if (statusText != null) {
            if (statusText.getVisibility() == View.VISIBLE) {
                outState.putBoolean("LoginMessageTextViewVisible", true);
                outState.putString("LoginMessage", statusText.getText().toString());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Applies a clear that was deferred by clearCredentials, once, before the saved state is
        // read.
        if(clearFieldsOnRestore) {
            usernameEditText.setText("");
            passwordEditText.setText("");
            clearFieldsOnRestore = false;
        }

        if (savedInstanceState != null) {
            username = savedInstanceState.getString(getUsernameKey());
            password = savedInstanceState.getString(getPasswordKey());
            autoLogin = savedInstanceState.getBoolean("AutoLogin");
            final boolean loginMessageTextViewVisible = savedInstanceState.getBoolean("LoginMessageTextViewVisible");
            // The text is restored only when it was visible at save time and the status view is
            // bound.
            if (loginMessageTextViewVisible && statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(savedInstanceState.getString("LoginMessage"));
            }
        }
        // A task that survived on the retained instance still runs, so the form stays disabled and
        // the keyboard hidden until it reports back.
        if(backgroundTask != null && backgroundTask.getStatus() == BackgroundTask.Status.RUNNING){
            hideKeyboard();
            setFormEnabled(false);
        }

    }


    public void markCancelled() {
        // Only stops onResume from starting an automatic login; a task already running keeps
        // going.
        autoLoginDisabled = true;
    }

    public void clearCredentials() {
        // While not visible the fields may not be in a usable state, so clearing is deferred to
        // the next onViewStateRestored; the held credentials are dropped right away in both cases.
        if(isVisible()){
            usernameEditText.setText("");
            passwordEditText.setText("");
        } else {
            clearFieldsOnRestore = true;
        }
        username = null;
        password = null;
    }
}
