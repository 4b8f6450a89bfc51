/*
 * Collects a network name, security type and password for a network typed in by hand. onCreate
 * wires a password-visibility checkbox, a focus listener on the name field, an item listener on
 * the security spinner and a click listener on the submit button. The three protected methods show
 * warning dialogs for an empty name, an empty password or a rejected password, each with its own
 * OK listener. A child screen that returns 4001 is relayed to this screen's caller before this
 * screen finishes.
 */
package com.solrovia.playfi.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class SetupOtherNetworkActivity extends PlayFiAppCompatActivityWithOptions {
    AppSession playFiManager;
    Spinner securitySpinner;
    EditText networkNameInput;
    EditText passwordInput;
    CheckBox showPasswordCheckBox;
    private Button submitButton;
    private Context context;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupOtherNetworkActivity - ";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupOtherNetworkActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is relayed to the caller and this screen closes. Any other code leaves the
        // form open.
        if (resultCode == 4001) {
            this.setResult(4001);
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupOtherNetworkActivity - onCreate()");
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupOtherNetworkActivity - " + e.getMessage());
        }
        this.setContentView(R.layout.setup_activity_other_network);
        this.setupToolbar();
        this.configureActionBar();
        // context is this activity and is used later to build the warning dialogs, so it must be
        // set before any of them can be shown.
        this.context = this;
        this.playFiManager = AppSession.getInstance();
        this.networkNameInput = (EditText)this.findViewById(R.id.edittext1);
        this.passwordInput = (EditText)this.findViewById(R.id.edittext2);
        this.passwordInput.setRawInputType(145);
        // With a null transformation method, the password field shows its text unmasked from the
        // start.
        this.passwordInput.setTransformationMethod(null);
        this.showPasswordCheckBox = (CheckBox)this.findViewById(R.id.otherPasswordCheckBox);
        this.showPasswordCheckBox.setOnCheckedChangeListener(new OtherNetworkPasswordVisibilityListener(this));
        this.networkNameInput.setOnFocusChangeListener(new OtherNetworkFocusListener(this));
        // Focus starts on the name field, the first one to fill in.
        this.networkNameInput.requestFocus();
        this.securitySpinner = (Spinner)this.findViewById(R.id.otherSecuritySpinner);
        this.securitySpinner.setOnItemSelectedListener(new OtherNetworkSecurityItemSelectedListener(this));
        this.submitButton = (Button)this.findViewById(R.id.button1);
        this.submitButton.setOnClickListener(new OtherNetworkConnectClickListener(this));
    }

    protected void showEmptyNetworkNameDialog() {
        Logger.debug("com.solrovia.playfi", "SetupOtherNetworkActivity - showEmptyNetworkDialog()");
        // The dialog is built from the stored context, and its OK button is handled by
        // OtherNetworkCancelListener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setIcon(R.drawable.warning_icon_yellow);
        alertDialog.setTitle(R.string.Please_Enter_A_Network_Name);
        alertDialog.setPositiveButton(android.R.string.ok, new OtherNetworkCancelListener(this));
        alertDialog.show();
    }

    protected void showEmptyPasswordDialog() {
        Logger.debug("com.solrovia.playfi", "SetupOtherNetworkActivity - showEmptyPasswordDialog()");
        // Same dialog shape as the empty-name warning, with a different title. OK goes to
        // OtherNetworkDialogCancelListener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setIcon(R.drawable.warning_icon_yellow);
        alertDialog.setTitle(R.string.Please_Enter_A_Password);
        alertDialog.setPositiveButton(android.R.string.ok, new OtherNetworkDialogCancelListener(this));
        alertDialog.show();
    }

    protected void showInvalidPasswordDialog(String securityType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setIcon(R.drawable.warning_icon_yellow);
        alertDialog.setTitle(R.string.Invalid_Password);
        // securityType must be non-null. Only an exact, case-sensitive "WEP" gets the WEP message.
        // Any value containing "WPA", such as "WPA2", gets the WPA message. Anything else shows
        // only the title.
        if (securityType.contentEquals("WEP")) {
            alertDialog.setMessage(R.string.Invalid_Password_Verbose_Wep);
        } else if (securityType.contains("WPA")) {
            alertDialog.setMessage(R.string.Invalid_Password_Verbose_Wpa);
        }

        // OK in this dialog is handled by OtherNetworkDialogClickListener, apart from the
        // listeners of the two empty-field dialogs.
        alertDialog.setPositiveButton(android.R.string.ok, new OtherNetworkDialogClickListener(this));
        alertDialog.show();
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}
