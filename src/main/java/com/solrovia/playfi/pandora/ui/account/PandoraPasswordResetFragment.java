/*
 * Turns the shared sign-in layout into a single-field password reset form: initData hides the
 * password, forgot-password and create-account views and wires listeners that call back into the
 * fragment. A click on the reset button runs sendPasswordReset, which validates the email and
 * starts PasswordResetTask on a background thread. The task locks the form in onPreExecute, hands
 * the email to PlaybackManager, and in onPostExecute broadcasts success, posts a global error or
 * shows an inline message before unlocking the form. Status text and the in-progress lock survive
 * recreation through the saved-state bundle, and footer colors are swapped in on view creation and
 * restored on destroy.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.station.SignInBaseFragment;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;

/**
 * This fragment implements the Pandora Password Reset functionality.
 */
public class PandoraPasswordResetFragment extends SignInBaseFragment {
    /**
     * Fetched in onActivityCreated; onViewStateRestored and the task's onPreExecute rely on it
     * already being set.
     */
    private InputMethodManager imm ;

    private ProgressBar progressBar;
    /**
     * Package-visible so ClearEmailListener can empty it; assigned in initData.
     */
    EditText emailEditText;
    TextView statusTextView;
    private Button resetButton;
    ImageButton clearButton;

    /**
     * Result is the ErrorCode from the background call, or SUCCESS when no ErrorCodeException is
     * thrown.
     */
    private class PasswordResetTask extends AsyncTask<String,Void,ErrorCode> {
        @Override
        protected ErrorCode doInBackground(String... args) {
            try {
                // args[0] is the email string passed by sendPasswordReset; an ErrorCodeException
                // is turned into its code rather than propagated, so a failed call still reaches
                // onPostExecute as a value.
                PlaybackManager.getInstance().selectDevice(args[0]);
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPreExecute() {
            // Skips the UI lock when the view is already gone, since the widgets would be
            // detached.
            if (getView() != null) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                }

                progressBar.setVisibility(ProgressBar.VISIBLE);
                statusTextView.setVisibility(TextView.INVISIBLE);
                emailEditText.setEnabled(false);
                // Making the field non-focusable also stops it taking focus on touch, which is why
                // onPostExecute restores focusable-in-touch-mode separately.
                emailEditText.setFocusable(false);
                resetButton.setEnabled(false);
                clearButton.setEnabled(false);

            }
        }
        @Override
        protected void onPostExecute(ErrorCode result) {
            // Three outcomes: success broadcasts an action for another component to react to; the
            // four service-level codes go to ErrorDispatcher with the playback callback instead of
            // the inline status; any other code is shown under the field.
            if (result == ErrorCode.SUCCESS) {
                Intent info = new Intent();
                info.setAction("com.solrovia.playfi.pandora.request_password_success");
                imageLoader.sendBroadcast(info);
            } else if (result == ErrorCode.MAINTENANCE_MODE || result == ErrorCode.LICENSING_RESTRICTIONS || result == ErrorCode.ERROR_DEVICE_DISABLED || result == ErrorCode.CONNECTION_TIMEOUT) {
                ErrorDispatcher.getInstance().postError(result, PlaybackManager.getInstance().getCallback());
            } else {
                if (getView() != null) {
                    statusTextView.setVisibility(TextView.VISIBLE);
                    // The message table is keyed by the numeric code, and the looked-up text is
                    // formatted into the Email_Password_Failed string.
                    statusTextView.setText(getString(R.string.Email_Password_Failed, PandoraErrorMessages.messages.get(result.getCode())));
                }
            }

            // Unlocks the form after every outcome, but only while the view exists.
            if (getView() != null) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                emailEditText.setEnabled(true);
                emailEditText.setFocusable(true);
                emailEditText.setFocusableInTouchMode(true);
                resetButton.setEnabled(true);
                clearButton.setEnabled(true);
            }
        }
    }

    // Validate email address and send the password reset task
    final void sendPasswordReset() {

        // Perform validation checks and dispatch the password reset task
        boolean isInputOK = true;
        if (emailEditText.getText().toString().equals("") || !Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            isInputOK = false;
        }

        if (!isInputOK) {
            statusTextView.setText(getString(R.string.A_Valid_Email_Address_Is_Required));
        } else {
            statusTextView.setText(getString(R.string.Sending_Password));
            // A new task is created per click, since an AsyncTask instance can run only once.
            new PasswordResetTask().execute(emailEditText.getText().toString());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_activity_login;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        }

        // Restores the now-playing footer colors and hides the right footer button, reversing the
        // scheme applied in onViewCreated.
        applyColorScheme(R.color.pandora_background_color, R.color.pandora_now_playing_info_text_color, R.color.modular_now_playing_footer_controls_tint_color, false);

    }

    @Override
    protected void initData() {
        // Reuses the sign-in layout: the password, forgot-password and create-account views are
        // hidden, the username field becomes the email field and button1 becomes the reset button.
        if (getView() != null) {
            EditText passwordEditText = (EditText) getView().findViewById(R.id.password_edittext);
            passwordEditText.setVisibility(View.GONE);


            TextView forgotPasswordTextView = (TextView) getView().findViewById(R.id.forgot_password_textview);
            forgotPasswordTextView.setVisibility(View.GONE);


            Button createAccountButton = (Button) getView().findViewById(R.id.button2);
            createAccountButton.setVisibility(View.GONE);

            // Initialize variables
            emailEditText =  (EditText) getView().findViewById(R.id.username_edittext);

            progressBar = (ProgressBar) getView().findViewById(R.id.status_progress_bar);
            resetButton = (Button) getView().findViewById(R.id.button1);
            resetButton.setText(getString(R.string.Reset_Password));

            statusTextView = (TextView) getView().findViewById(R.id.status_text);
            clearButton = (ImageButton) getView().findViewById(R.id.username_clear_text_button);

            // Each listener holds this fragment and reads or calls its package-visible members.
            emailEditText.addTextChangedListener(new EmailTextWatcher(this));
            clearButton.setOnClickListener(new ClearEmailListener(this));
            resetButton.setOnClickListener(new ResetPasswordListener(this));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyColorScheme(R.color.pandora_preset_login_bg, R.color.pandora_button_text_color, R.color.module_background_color, true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Null when initData found no view, in which case no focus or keyboard is requested.
        if (emailEditText != null) {
            emailEditText.requestFocus();
            imm.showSoftInput(emailEditText, 0);
        }

    }

    /**
     * Saves the state of the progress bar and status text view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a visible message is saved, so a hidden stale one is not restored; the progress
        // flag is likewise written only while the bar shows.
        if (statusTextView != null && statusTextView.getVisibility() == View.VISIBLE) {
            outState.putString("login_error_message", statusTextView.getText().toString());
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            outState.putBoolean("is_in_progress", true);
        }
    }

    /**
     * Restoring the state of the progress bar and status text view if needed.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final String loginErrorMessage = savedInstanceState.getString("login_error_message");
            if (loginErrorMessage != null && statusTextView != null) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(loginErrorMessage);
            }

            // getBoolean returns false when the key is absent, so state saved without the flag
            // leaves the form unlocked.
            final boolean isInProgress = savedInstanceState.getBoolean("is_in_progress");

            // Re-applies the same lock as onPreExecute so a restored in-progress form stays
            // disabled.
            if (isInProgress && progressBar != null) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                }

                progressBar.setVisibility(ProgressBar.VISIBLE);
                emailEditText.setEnabled(false);
                emailEditText.setFocusable(false);
                resetButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        }
    }

    /**
     * Casts the host to PlayFiAppCompatActivityWithMasterVolume, so the fragment must live in that
     * activity type; does nothing when detached.
     */
    private void applyColorScheme(int footerBGColorRes, int footerTextColor, int iconColorRes, boolean rightBtnVisible) {
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(footerBGColorRes, footerTextColor,  rightBtnVisible);
            activity.setPlayPauseButtonColor(iconColorRes);
        }
    }
}
