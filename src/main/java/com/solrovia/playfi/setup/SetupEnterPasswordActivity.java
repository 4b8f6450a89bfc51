package com.solrovia.playfi.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;

import java.util.List;

/**
 * Activity used during the setup process to have the user enter the password for a secured wifi network.
 */
public class SetupEnterPasswordActivity extends PlayFiAppCompatActivityWithOptions {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupEnterPasswordActivity - ";
    private int highlightColor;

    private Context context;
    EditText passwordField;
    private CheckBox showPasswordCheckBox;

    private Button primaryButton;
    private Button secondaryButton;

    private TextView networkTextView;

    /**
     * Built at construction, before onCreate. It is only attached to the password field during
     * first-time setup.
     */
    protected View.OnKeyListener keyListener = new PasswordEnterKeyListener(this);

    AppSession appSession;

    private SetupFacade setupFacade;

    private void configureActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void resolveHighlightColor() {
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.highlight_text_color, outValue, true);
        highlightColor = outValue.resourceId;
    }

    /**
     * Receive the result from any activity launched from here for result. When a child activity
     * reports that setup is complete, this activity is finished as well.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you
     *                    to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 is passed up and this screen closes, so the whole chain started for result unwinds.
        // Other codes keep it open.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.debug(logTag, logPrefix + "onCreate()");
        try {
            // A NullPointerException from the parent onCreate is logged and the screen is still
            // built.
            super.onCreate(savedInstanceState);
        } catch (NullPointerException npe) {
            Logger.error(logTag, logPrefix + npe.getMessage());
        }

        setContentView(R.layout.setup_activity_enter_password);

        setupToolbar();
        configureActionBar();
        // Must run before the router message below reads highlightColor.
        resolveHighlightColor();

        // showPasswordRequiredDialog builds its dialog with this field, so it must be set first.
        context = this;
        appSession = AppSession.getInstance();
        setupFacade = SetupFacade.getInstance();

        // Set up the password text field
        passwordField = (EditText) findViewById(R.id.edittext);
        passwordField.setOnFocusChangeListener(new EnterPasswordFocusListener(this));
        // Plain text input with the visible password variation
        passwordField.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Show the entered characters as they are
        passwordField.setTransformationMethod(null);
        // Focus on text box
        passwordField.requestFocus();
        // First-time setup hides the change-network button and both texts, and lets the key
        // listener on the field submit. INVISIBLE keeps their layout space.
        if (appSession.isWifiSetupPending()) {
            // Hide secondary button
            secondaryButton = (Button) findViewById(R.id.button2);
            secondaryButton.setVisibility(View.INVISIBLE);
            // Hide text
            ((TextView) findViewById(R.id.text1)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(butterknife.R.id.text2)).setVisibility(View.INVISIBLE);
            // Set OK Button
            passwordField.setOnKeyListener(keyListener);
        } else {
            // Shown if neither a manual network nor router info is available.
            String routerString = "error";
            // Get the proper network that was connected to
            if (appSession.isDataSourceSet()) {
                routerString = (String) appSession.getPendingPair().get(1);
            } else if(appSession.getCurrentRouter() != null) {
                routerString = appSession.getCurrentRouter().getSsid();
            }
            // Set router name
            networkTextView = (TextView) findViewById(R.id.text1);

            // If formatting or the color lookup fails, the error is logged and the text keeps its
            // layout value.
            try {
                String message = String.format(getString(R.string.To_connect_PlayFi_devices_to_network_please_enter_password),
                        "<font color=\"" + this.getResources().getColor(highlightColor) + "\">" + routerString + "</font>");
                networkTextView.setText(Html.fromHtml(message));
            } catch (Exception exception) {
                Logger.error(logTag, logPrefix
                        + "Error when setting mNetworkTextView!! Error is - ", exception);
            }

            // Setup secondary button (Change Networks)
            secondaryButton = (Button) findViewById(R.id.button2);
            secondaryButton.setOnClickListener(new EnterPasswordSelectNetworkClickListener(this));
        }

        // Sets up the checkbox
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox);
        showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        // Sets up the primary button (OK)
        primaryButton = (Button) findViewById(R.id.button1);
        primaryButton.setOnClickListener(new PasswordSubmitClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the parent's onDestroy. In first-time setup the current router replaces the
        // stored one only when it is found and enabled. Otherwise the stored router info stays as
        // it was.
        if (appSession.isWifiSetupPending()) {
            List<RouterInfo> routerInfoList = setupFacade.getRouters();
            RouterInfo currentRouterInfo = appSession.findCurrentRouter(routerInfoList);
            boolean wifiEnabled = (currentRouterInfo == null) ? false : currentRouterInfo.isCurrentlyConnected();
            if (wifiEnabled) {
                appSession.setCurrentRouter(currentRouterInfo);
            }
        }
    }

    /**
     * Displays a dialog telling the user that they must enter a password
     */
    protected void showPasswordRequiredDialog() {
        // Built from the context field, so onCreate must have run first.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Please_Enter_A_Password);
        builder.setOnKeyListener(new PasswordKeyListener(this));
        builder.setPositiveButton(android.R.string.ok,
                new PasswordDialogClickListener(this));
        builder.show();
    }
}
