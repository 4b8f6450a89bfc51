/*
 * Shows the QQ Music sign-in screen. onAttach fetches the LibraryManager singleton. onCreateView
 * marks the fragment retained, inflates with Theme_QQMusic, and sets the support action bar's
 * title and up indicator. onActivityCreated then calls initViews, which hides the username,
 * password and show-password controls, keeps the progress bar and status text invisible, enables
 * sign-in and attaches three click listeners. Each listener is given this fragment, so it can read
 * qqMusicManager and start activities.
 */
package com.solrovia.playfi.qqmusic.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qqmusic.LibraryManager;

/**
 * This is the Login Fragment that represents the initial Fragment that the user sees. Here, the user has the option to
 * sign into QQMusic, sign up, or reset his/her password.
 * */
public class LoginFragment extends Fragment {
    //region Member Variables ***************************************************************************************
    //region Qq Music Login variables *******************************************************************************
    private EditText usernameEditText;  //to hold the username input
    private EditText passwordEditText;  //to hold the password input
    /**
     * Set INVISIBLE rather than GONE in initViews, so it keeps its space in the layout.
     */
    private ProgressBar progressBar;    //to indicate that we're doing something
    private TextView statusText;
    //endregion ***************************************************************************************************
    private Button signInButton;
    private Button signUpButton;
    private TextView forgotPasswordText;
    private CheckBox passwordCheckBox;
    /**
     * Created in onCreateView and used both to inflate the layout and to resolve the up-indicator
     * attribute.
     */
    private ContextThemeWrapper themedContext;
    /**
     * Package-private so the click listeners in this package can read it; it is null until
     * onAttach runs.
     */
    LibraryManager qqMusicManager;
    //endregion *****************************************************************************************************


    //region Methods *************************************************************************************************
    //region Initializers *******************************************************************************************
    private void initViews(){
            //the username editText
            usernameEditText = (EditText) getView().findViewById(R.id.username_edittext);
            // The three input controls are hidden with GONE and take no space, leaving only the
            // buttons and the link.
            if (usernameEditText != null) {
                usernameEditText.setVisibility(View.GONE);
            }
            //The password editText
            passwordEditText = (EditText) getView().findViewById(R.id.password_edittext);
            if (passwordEditText != null) {
                passwordEditText.setVisibility(View.GONE);
            }
            //the visibility checkBox
            passwordCheckBox = (CheckBox) getView().findViewById(R.id.sign_in_password_checkbox);
            if (passwordCheckBox != null) {
                passwordCheckBox.setVisibility(View.GONE);
            }
            progressBar = (ProgressBar) getView().findViewById(R.id.status_progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            statusText = (TextView) getView().findViewById(R.id.status_text);
            if (statusText != null) {
                statusText.setVisibility(View.INVISIBLE);
            }

            signInButton = (Button) getView().findViewById(R.id.button1);
            if (signInButton != null) {
                signInButton.setEnabled(true);
            }
            signUpButton = (Button) getView().findViewById(R.id.button2);
            forgotPasswordText = (TextView) getView().findViewById(R.id.forgot_password_textview);
            // signInButton, signUpButton, forgotPasswordText and the large icon are used without
            // null checks here, so the layout must contain all four ids or initViews throws.
            signInButton.setOnClickListener(new LoginClickListener(this));
            signUpButton.setOnClickListener(new SignUpClickListener(this));
            forgotPasswordText.setOnClickListener(new ForgotPasswordClickListener(this));
            ImageView imgQQMusicLarge = (ImageView) getView().findViewById(R.id.imgLargeIcon);
            imgQQMusicLarge.setContentDescription(getString(R.string.QQMusic));
   }

    //endregion **********************************************************************************************************

    //region Overriden Methods **********************************************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), so it can only run after onCreateView has returned a view.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is retained across configuration changes, keeping its fields; the
        // views are looked up again each time initViews runs.
        setRetainInstance(true);
        themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_QQMusic);

        FragmentActivity fragmentActivity = getActivity();
        // The action bar is changed only when the host is an AppCompatActivity that has a support
        // action bar.
        if (fragmentActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) fragmentActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.QQMusic_MyMusic);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The up indicator is resolved from the homeAsUpIndicator attribute of the themed
                // context, so it follows Theme_QQMusic.
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(themedContext, R.attr.homeAsUpIndicator));
            }
        }

        // Inflating through the themed context's inflater applies Theme_QQMusic to the layout
        // instead of the activity's theme.
        LayoutInflater themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return themedInflater.inflate(R.layout.generic_fragment_login, container, false);
    }

    /**
     * Called when the LoginFragment is attached; fetches the QQ Music manager.
     * @param activity Parent Activity for LoginFragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView and onActivityCreated, so the listeners attached later find the
        // manager already set.
        qqMusicManager = LibraryManager.getInstance();
    }
    //endregion ****************************************************************************************************

}
//endregion ****************************************************************************************************
