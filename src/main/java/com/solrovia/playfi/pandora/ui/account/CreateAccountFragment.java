/*
 * Screen that fetches an ID code and an activation URL on first creation, shows them, and lets the
 * user copy the ID, open the URL or continue to log in. FetchActivationCodeTask fills uniqueId and
 * activationUrl from PlaybackManager off the main thread and then re-enables the three buttons.
 * LoginTask shows a blocking progress dialog, calls PlaybackManager, and broadcasts success or an
 * error through imageLoader. Opening the URL sets loginPending when AppSession reports it opened,
 * so onResume starts the login on return. The fragment is retained, and saved-state keys restore
 * the progress bar, texts, dialog and button state after recreation.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.station.SignInBaseFragment;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;

public class CreateAccountFragment extends SignInBaseFragment {

    /**
     * View references found in initData; they stay null when no view exists, which is why later
     * uses check getView() or null first.
     */
    private TextView idTextView;
    private TextView activationMessageView;
    private ProgressBar progressBar;
    private Button copyIdButton;
    private Button continueButton;
    private Button gotoPandoraButton;

    /**
     * Written on the background thread by FetchActivationCodeTask and read on the main thread;
     * uniqueId is assigned before activationUrl, so a failure in the second call can leave only
     * the first set.
     */
    private String uniqueId;
    private String activationUrl;

    /**
     * At most one dialog is held; showProgressDialog dismisses any existing one before creating
     * another.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced by each new LoginTask started from startLogin or onResume.
     */
    private LoginTask loginTask;

    // Set when the account URL was opened; login is attempted on return
    private boolean loginPending;

    /*
    ** Lifecycle
    */

    @Override
    protected String getActionBarTitle() {
        return getActivity().getResources().getString(R.string.Create_a_New_Account);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_activity_create_account;
    }

    @Override
    protected void initData() {
        // Lookups and listener wiring happen only when the view exists; each listener keeps this
        // fragment and calls one of its package-private methods.
        if (getView() != null) {
            idTextView = (TextView) getView().findViewById(R.id.uniqueIDTextView);
            activationMessageView = (TextView) getView().findViewById(R.id.createAccountMessageTextView);
            progressBar = (ProgressBar) getView().findViewById(R.id.status_progress_bar);
            copyIdButton = (Button) getView().findViewById(R.id.copyIDButton);
            gotoPandoraButton = (Button) getView().findViewById(R.id.gotoPandoraButton);
            continueButton = (Button) getView().findViewById(R.id.continueButton);

            copyIdButton.setOnClickListener(new CopyIdClickListener(this));
            gotoPandoraButton.setOnClickListener(new OpenAccountUrlClickListener(this));
            continueButton.setOnClickListener(new ContinueClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts only when there is no saved bundle; with a saved bundle the shown code
        // and message come from onViewStateRestored instead.
        setRetainInstance(true);

        if (savedInstanceState == null) {
            new FetchActivationCodeTask().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog belongs to the activity window, so it is dismissed with the view; the footer
        // then goes back to the default colors, undoing those set in onCreateView.
        dismissProgressDialog();

        applyColors(R.color.pandora_background_color, R.color.pandora_now_playing_info_text_color,
                R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag before starting means a later resume does not start a second login.
        // Example: openAccountUrl sets it true, the user leaves for the browser, and on return
        // exactly one LoginTask runs.
        if (loginPending) {
            loginPending = false;
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    /*
     ** Saved State
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key is written only when its view exists and, for the first two, is visible; on
        // restore an absent boolean reads as false.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            outState.putBoolean("is_in_progress", true);
        }
        if (activationMessageView != null && activationMessageView.getVisibility() == View.VISIBLE) {
            outState.putString("activation_code_string", activationMessageView.getText().toString());
            // The code text is saved only together with the message, because restore applies them
            // only as a pair.
            outState.putString("activation_code", idTextView.getText().toString());
        }
        if (progressDialog != null) {
            outState.putBoolean("progress_dialog_is_showing", progressDialog.isShowing());
        }
        if (copyIdButton != null) {
            outState.putBoolean("button_is_enabled", copyIdButton.isEnabled());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore mirrors onSaveInstanceState key by key; a bundle without button_is_enabled reads
        // false, so existing buttons come back disabled.
        if(savedInstanceState != null) {
            if (savedInstanceState.getBoolean("is_in_progress")) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (idTextView != null && activationMessageView != null &&
                    savedInstanceState.getString("activation_code_string") != null &&
                    savedInstanceState.getString("activation_code") != null) {
                idTextView.setText(savedInstanceState.getString("activation_code"));
                activationMessageView.setVisibility(View.VISIBLE);
                idTextView.setVisibility(View.VISIBLE);
                activationMessageView.setText(savedInstanceState.getString("activation_code_string"));
            }
            if (savedInstanceState.getBoolean("progress_dialog_is_showing")) {
                // A dialog showing at save time is rebuilt here, since the old one was dismissed
                // in onDestroyView.
                showProgressDialog();
            }
            // All three buttons take the copy button's saved state, because the fetch task always
            // enables and disables them together.
            if (copyIdButton != null && gotoPandoraButton != null && continueButton != null) {
                boolean enabled = savedInstanceState.getBoolean("button_is_enabled");
                copyIdButton.setEnabled(enabled);
                gotoPandoraButton.setEnabled(enabled);
                continueButton.setEnabled(enabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Login-screen footer colors are applied before the view is built; onDestroyView restores
        // the defaults.
        applyColors(R.color.pandora_preset_login_bg, R.color.pandora_button_text_color,
                R.color.module_background_color, true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Skipped when detached; otherwise casts the host, so the fragment must be hosted by
     * PlayFiAppCompatActivityWithMasterVolume or the cast throws ClassCastException.
     */
    private void applyColors(int footerBackground, int footerText, int leftButton, boolean disableInnovid) {
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(footerBackground, footerText, disableInnovid);
            activity.setPlayPauseButtonColor(leftButton);
        }
    }

    /*
    ** View Listeners
    */

    final void copyIdToClipboard() {
        // Copies uniqueId under the ID_Code label and confirms with a long toast that names the
        // copied value.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.ID_Code), uniqueId);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.ID_Code) + " '" + uniqueId + "' " + getString(R.string.Copied), Toast.LENGTH_LONG).show();
    }

    final void openAccountUrl() {
        // Any exception from parsing or opening the URL is printed and swallowed, leaving
        // loginPending unchanged, so no login follows on resume.
        try {
            String url = activationUrl;
            loginPending = AppSession.getInstance().openUrl(getActivity(), Uri.parse(url));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts login directly; unlike the onResume path it does not depend on loginPending.
     */
    final void startLogin() {
        loginTask = new LoginTask();
        loginTask.execute();
    }

    /*
    ** Async Tasks
    */

    private class FetchActivationCodeTask extends AsyncTask<Void, Void, ErrorCode> {

        @Override
        protected void onPreExecute() {
            // Buttons are locked and the message hidden while fetching, so copy, open or login
            // cannot run on fields that are not yet filled.
            if (getView() != null) {
                progressBar.setVisibility(View.VISIBLE);
                copyIdButton.setEnabled(false);
                gotoPandoraButton.setEnabled(false);
                continueButton.setEnabled(false);
                activationMessageView.setVisibility(View.GONE);
            }
        }

        @Override
        protected ErrorCode doInBackground(Void... params) {
            // Runs off the main thread; an ErrorCodeException's code becomes the result, otherwise
            // SUCCESS.
            try {
                // retrieve unique id
                uniqueId = PlaybackManager.getInstance().getPlayUrl();
                // retrieve activation URL
                activationUrl = PlaybackManager.getInstance().getSource();
            } catch (ErrorCodeException e) {
                return e.getError();
            }

            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            // SUCCESS fills the two text views; the five listed codes go to ErrorDispatcher with
            // PlaybackManager's callback; any other code shows a toast looked up in
            // PandoraErrorMessages by its numeric code.
            if (errorCode == ErrorCode.SUCCESS) {
                if (getView() != null) {
                    idTextView.setText(uniqueId);
                    activationMessageView.setText(getString(R.string.Create_Account_Message, activationUrl, getString(R.string.App_Name)));
                }
            } else if (errorCode == ErrorCode.MAINTENANCE_MODE ||
                    errorCode == ErrorCode.READ_ONLY_MODE ||
                    errorCode == ErrorCode.LICENSING_RESTRICTIONS ||
                    errorCode == ErrorCode.ERROR_DEVICE_DISABLED ||
                    errorCode == ErrorCode.CONNECTION_TIMEOUT) {
                ErrorDispatcher.getInstance().postError(errorCode, PlaybackManager.getInstance().getCallback());
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), PandoraErrorMessages.messages.get(errorCode.getCode()), Toast.LENGTH_LONG).show();
                }
            }

            // Runs for every outcome, so the buttons are re-enabled and the message shown even
            // after an error.
            if (getView() != null) {
                progressBar.setVisibility(View.GONE);
                copyIdButton.setEnabled(true);
                gotoPandoraButton.setEnabled(true);
                continueButton.setEnabled(true);
                activationMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, ErrorCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog blocks the screen during login: it is not cancelable and BackKeyListener
            // consumes Back and Search.
            showProgressDialog();
        }

        @Override
        protected ErrorCode doInBackground(Void... params) {
            try {
                // A thrown ErrorCodeException's code is returned; SUCCESS means the call completed
                // without one.
                PlaybackManager.getInstance().skipNext();
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            // Dismissed first for every outcome, before any broadcast or dispatch.
            dismissProgressDialog();

            // Success sends the login_success action through imageLoader; the five listed codes go
            // to ErrorDispatcher; any other code is broadcast as error_toast with the ErrorCode as
            // a serializable extra.
            if (result == ErrorCode.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.login_success");
                imageLoader.sendBroadcast(intent);
            } else if (result == ErrorCode.MAINTENANCE_MODE ||
                    result == ErrorCode.READ_ONLY_MODE ||
                    result == ErrorCode.LICENSING_RESTRICTIONS ||
                    result == ErrorCode.ERROR_DEVICE_DISABLED ||
                    result == ErrorCode.CONNECTION_TIMEOUT) {
                ErrorDispatcher.getInstance().postError(result, PlaybackManager.getInstance().getCallback());
            } else {
                // Open error toast
                Intent errorIntent = new Intent();
                errorIntent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", result);
                errorIntent.setAction("com.solrovia.playfi.pandora.error_toast");
                imageLoader.sendBroadcast(errorIntent);
            }
        }
    }

    /*
     ** Progress Dialog
     */

    private void showProgressDialog() {
        // Replaces rather than stacks: an existing dialog is dismissed before the new one is made.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Needs an attached activity; it is called from onViewStateRestored and
        // LoginTask.onPreExecute.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new BackKeyListener(this));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Checks for null, so repeated calls, such as from onPostExecute and then onDestroyView,
        // do nothing after the first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
