package com.solrovia.playfi.pandora.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Dialog that asks for the password of the user named in the arguments and signs in for the
 * requested zone. Results go out as intents through broadcastManager, and loginReceiver is
 * registered for the two preset login actions.
 */
public class PresetLoginDialogFragment extends androidx.fragment.app.DialogFragment {

    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private InputMethodManager inputMethodManager;
    private String username;
    private String password;
    private ZoneId zone;
    androidx.appcompat.app.AlertDialog dialog;
    private BroadcastReceiver loginReceiver;
    EditText passwordEditText;
    Button loginButton;
    ProgressBar progressBar;
    TextView statusText;

    /*
     * Private classes
     */

    /**
     * Task that signs in with the username and password in the background so that the app
     * does not stall, and broadcasts whether the sign in succeeded or failed.
     */
    private class SignInTask extends BackgroundTask<Void, Void, ErrorCode> {

        @Override
        protected ErrorCode doInBackground(Void... params) {
            // errorCode starts as SUCCESS, so only an ErrorCodeException changes the outcome.
            // Other exceptions are not caught here.
            ErrorCode errorCode = ErrorCode.SUCCESS;
            try {
                Logger.debug("LOGIN", "calling signInWithUsernameAndPasswordToSavePreset API...");
                // username, password and zone are read from the fragment fields on the background
                // thread. attemptLogin sets password before the task starts.
                PlaybackManager.getInstance().playWithListener(username, password, zone);
            } catch (ErrorCodeException ex) {
                errorCode = ex.getError();
            }
            return errorCode;

        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            // Check the error code returned from Pandora web API
            if (errorCode == ErrorCode.SUCCESS) {
                Logger.debug("LOGIN", "SUCCESS returned signInWithUsernameAndPasswordToSavePreset API...");
                // Send local broadcasts that the preset login succeeded and the login dialog is complete
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.preset_login_success");
                broadcastManager.sendBroadcast(intent);
                // Success sends two intents. Only the first action is in the filter built in c;
                // the second is for other listeners.
                Intent intent2 = new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
                broadcastManager.sendBroadcast(intent2);

            } else {
                // Send a local broadcast that the preset login failed
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.preset_login_failed");
                // The failure intent carries the ErrorCode enum itself under the error_code_enum
                // key.
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", errorCode);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /*
     * Overridden lifecycle methods
     */

    @Override
    public void onDetach() {
        // loginReceiver, handed to broadcastManager in c, is handed back before super.Oa().
        broadcastManager.unregisterReceiver(loginReceiver);
        super.onDetach();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    /** {@inheritDoc} */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Pandora);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextThemeWrapper);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.preset_login_dialog_layout, null);
        // Assign dialog views to individual variables
        passwordEditText = (EditText) dialogView.findViewById(R.id.password_edittext);
        loginButton = (Button) dialogView.findViewById(R.id.loginButton);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.status_progress_bar);
        statusText = (TextView) dialogView.findViewById(R.id.status_text);
        TextView userNameTextView = (TextView) dialogView.findViewById(R.id.usename_textview);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.Pandora));

        // This restores the state that f saves. A shown progress bar wins over status text, and
        // while it shows, the field and button stay disabled so a second sign in cannot be
        // started.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("com.solrovia.playfi.pandora.is_progressbar_shown", false)) {
                progressBar.setVisibility(View.VISIBLE);
                passwordEditText.setEnabled(false);
                loginButton.setEnabled(false);
            } else if (savedInstanceState.getString("com.solrovia.playfi.pandora.login_status_text") != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(savedInstanceState.getString("com.solrovia.playfi.pandora.login_status_text"));
            }
        }

        // username is null when no arguments were supplied. The label then keeps its layout text.
        if (username != null) {
            userNameTextView.setText(username);
        }

        // Listen for changes to the password text
        passwordEditText.addTextChangedListener(new SearchTextWatcher(this));
        // Listen for touches on the password field
        passwordEditText.setOnTouchListener(new ClearButtonTouchListener(this));
        // Listen for editor actions on the password field
        passwordEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        // Set the login button's click listener
        loginButton.setOnClickListener(new SearchClickListener(this));

        builder.setView(dialogView);
        builder.setOnKeyListener(new LoginDialogKeyListener(this));

        dialog = builder.create();
        return dialog;
    }

    @Override
    /** {@inheritDoc} */
    public void onAttach(Context context) {
        super.onAttach(context);

        // c fills inputMethodManager, broadcastManager, username and zone. o and attemptLogin read
        // them later.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(context.INPUT_METHOD_SERVICE);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());

        // Get variables from the supplied bundle
        if (getArguments() != null) {
            username = getArguments().getString("com.solrovia.playfi.pandora.extra.username_from_caprica");
            // zone stays null when the arguments lack it, and it is passed to playWithListener
            // unchanged.
            zone = (ZoneId) getArguments().getSerializable("com.solrovia.playfi.pandora.extra.caprica_requested_zone_enum");

        }

        // Create and register the local broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.pandora.preset_login_success");
        intentFilter.addAction("com.solrovia.playfi.pandora.preset_login_failed");

        loginReceiver = new PresetLoginReceiver(this);
        broadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    /** {@inheritDoc} */
    public void onSaveInstanceState(Bundle outState) {
        // An empty status text is stored as well. On restore, statusText then becomes visible with
        // no text.
        if (statusText.getText() != null) {
            outState.putString("com.solrovia.playfi.pandora.login_status_text", statusText.getText().toString());
        }
        // The flag is written only when true. A missing key reads back as false in o.
        if (progressBar.isShown()) {
            outState.putBoolean("com.solrovia.playfi.pandora.is_progressbar_shown", progressBar.isShown());
        }
        super.onSaveInstanceState(outState);
    }

    /*
     * Package protected
     */

    /**
     * Runs when the user submits the password. Determines whether the password input is valid or not,
     * and then attempts to sign in in the background if the input is valid.
     */
    final void attemptLogin() {

        // hide the input method only if its actually active
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }

        // Get the password string from the password edittext
        String passwordString = passwordEditText.getText().toString();

        // When passwordString fails this check, a password-required message is shown and no task
        // starts.
        if (org.apache.commons.lang3.StringUtils.isBlank(passwordString)) {
            statusText.setText(getString(R.string.A_Password_Is_Required));
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
            password = passwordEditText.getText().toString();
            // Progress stays shown and input stays disabled until the result comes back. These are
            // the states f saves across recreation.
            progressBar.setVisibility(View.VISIBLE);
            passwordEditText.setEnabled(false);
            loginButton.setEnabled(false);

            // Create a background task that handles the web api calls off of the main thread
            SignInTask signInTask = new SignInTask();
            // Each valid submit starts a new SignInTask. The disabled field and button block
            // repeat submits from them.
            signInTask.execute();
        }
    }
}
