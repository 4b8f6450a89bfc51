package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;

/**********************************************************
 * <br><br>Class: GooglePlayLoginFragmentActivity <br><br>
 * Root activity of Google Play Music: shows the sign-in form until the user is signed in, then
 * the main menu (GooglePlayMainMenuFragment). A screen that finds the session gone returns result
 * code 673, which brings the sign-in form back.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayLoginFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String logTag = "GooglePlayLoginFragmentActivity - ";
    static final int RESULT_SESSION_LOST = 673;
    private static final String MAIN_MENU_TAG = "GooglePlayMainMenuFragment";

    GooglePlayMusicManager manager;
    LoginHelper loginHelper;
    PlayMusicApp playMusicApp;
    LoginTask loginTask;

    String username;
    String password;
    EditText usernameField;
    EditText passwordField;
    // The field a refused entry sends the user back to.
    EditText inputField;
    private View loginForm;

    // No terms have to be accepted before signing in to this service.
    boolean termsRequired = false;
    boolean termsAccepted = false;
    boolean exitRequested = false;

    /**
     * Sign-in state and the service's help and account-recovery addresses.
     */
    class LoginHelper {
        private boolean successful;

        boolean isSuccessful() {
            return successful;
        }

        String getHelpUrl() {
            return manager.getSupportUrl();
        }

        String getSignupUrl() {
            return manager.getPasswordRecoveryUrl();
        }
    }

    /**
     * The Play Music app that the account must be associated with.
     */
    class PlayMusicApp {
        String getPackageName() {
            return manager.getAppPackageName();
        }
    }

    static boolean isKindleDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = GooglePlayMusicManager.getInstance();
        manager.initialize(getApplicationContext());
        loginHelper = new LoginHelper();
        playMusicApp = new PlayMusicApp();

        setContentView(R.layout.googleplaymusic_login_activity);
        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.Google_Play_Music));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loginForm = findViewById(R.id.googlePlayLoginForm);
        usernameField = (EditText) findViewById(R.id.googlePlayUsername);
        passwordField = (EditText) findViewById(R.id.googlePlayPassword);
        inputField = passwordField;
        usernameField.setHint(R.string.User_Name);
        passwordField.setHint(R.string.Password);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        ((Button) findViewById(R.id.googlePlayLoginButton)).setOnClickListener(new LoginButtonClickListener(this));
        TextView helpLink = (TextView) findViewById(R.id.googlePlayHelpLink);
        helpLink.setText(R.string.Need_Help);
        helpLink.setOnClickListener(new LoginHelpClickListener(this));
        TextView signupLink = (TextView) findViewById(R.id.googlePlaySignupLink);
        signupLink.setText(R.string.Forgot_Password);
        signupLink.setOnClickListener(new LoginLinkClickListener(this));
        findViewById(R.id.googlePlayMusicAppButton).setOnClickListener(new PlayMusicLaunchClickListener(this));

        // A session that is still valid goes straight to the main menu.
        if (manager.isLibraryReady()) {
            loginHelper.successful = true;
            showMainMenu();
        } else {
            showLoginForm();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_SESSION_LOST) {
            loginHelper.successful = false;
            showLoginForm();
        }
    }

    @Override
    public void onDestroy() {
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showLoginForm() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag(MAIN_MENU_TAG);
        if (menu != null) {
            getSupportFragmentManager().beginTransaction().remove(menu).commitAllowingStateLoss();
        }
        loginForm.setVisibility(View.VISIBLE);
        if (username != null) {
            usernameField.setText(username);
        }
        passwordField.setText("");
    }

    private void showMainMenu() {
        loginForm.setVisibility(View.GONE);
        if (getSupportFragmentManager().findFragmentByTag(MAIN_MENU_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new GooglePlayMainMenuFragment(), MAIN_MENU_TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Signs in with what the fields hold.
     */
    void submitLogin() {
        username = usernameField.getText().toString();
        password = passwordField.getText().toString();
        loginTask = new LoginTask();
        loginTask.execute(username, password);
    }

    void showError(int messageId) {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        dialogHelper.show(this, getString(R.string.Google_Play_Music), getString(messageId), getString(R.string.OK), null,
                new LoginDialogOkListener(this), true);
    }

    /**
     * Leaves Google Play Music.
     */
    void exitLogin() {
        finish();
    }

    /**
     * Positive answer of the sign-in dialogs: leaves the service.
     */
    void onDialogConfirmed() {
        exitLogin();
    }

    /**
     * OK on the main menu's network error: leaves the service.
     */
    void onConfirmed() {
        exitLogin();
    }

    /**
     * Signs in with (username, password), or with the last ones when called without arguments.
     * The result is the auth token's presence; a refusal keeps the service's error code.
     */
    class LoginTask extends AsyncTask<String, Void, Boolean> {
        GooglePlayErrorCode errorCode;

        @Override
        protected Boolean doInBackground(String... params) {
            String user = params.length > 0 ? params[0] : username;
            String pass = params.length > 1 ? params[1] : password;
            try {
                return manager.login(user, pass) != null;
            } catch (GooglePlayMusicException e) {
                errorCode = e.getErrorEnum();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loginHelper.successful = success;
            if (success) {
                showMainMenu();
            } else if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT || errorCode == GooglePlayErrorCode.COULDNT_RESOLVE_HOST) {
                new AlertDialogHelper().show(GooglePlayLoginFragmentActivity.this, getString(R.string.Network_Connection_Failure),
                        getString(R.string.Please_Try_Again_Later), getString(R.string.Try_Again), getString(R.string.Cancel),
                        new LoginDialogClickListener2(GooglePlayLoginFragmentActivity.this), true);
            } else {
                showError(R.string.Login_Failed_Message);
            }
        }
    }
}
