/*
 * Drives the setup screen shown when one device is found. onCreate marks the first setup network
 * in the SetupFacade as selected and binds three buttons to click listeners. The package-private
 * helpers route to the next setup screen by network count, by whether the chosen router needs a
 * password, or by frequency band. Screens opened for result report back through onActivityResult,
 * where 4001 is relayed to this screen's caller. Back asks for confirmation before leaving setup.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupNetwork;

import java.util.List;

public class SetupOneDeviceDetectedActivity extends PlayFiAppCompatActivityWithOptions {
    AppSession playFiManager;
    com.solrovia.playfi.device.info.SetupFacade networkScanner;
    Context context;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;
    private boolean requiresPassword;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupOneDeviceDetectedActivity - ";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is relayed to the caller and this screen closes. Other codes keep it open.
        if (resultCode == 4001) {
            this.setResult(4001);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. A dialog offers Home, handled by
        // OneDeviceResetClickListener, or cancel, whose null listener just closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.warning_icon_blue);
        alertDialog.setTitle(R.string.Stop_PlayFi_Setup);
        alertDialog.setOnKeyListener(new OneDeviceDetectedKeyListener(this));
        alertDialog.setNegativeButton(R.string.Home, new OneDeviceResetClickListener(this));
        alertDialog.setPositiveButton(android.R.string.cancel, null);
        alertDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - onCreate()");
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - " + e.getMessage());
        }
        this.setContentView(R.layout.setup_activity_one_device_detected);
        this.setupToolbar();
        this.configureActionBar();
        this.playFiManager = AppSession.getInstance();
        this.networkScanner = com.solrovia.playfi.device.info.SetupFacade.getInstance();
        this.context = this;
        List<SetupNetwork> list = this.networkScanner.getSetupNetworks();
        // With at least one network, entry 0 is passed to selectSetupNetwork with true, and the
        // returned object is written back at index 0 of the list received. An empty list is left
        // alone.
        if (list.size() > 0) {
            SetupNetwork defaultNetwork = list.get(0);
            defaultNetwork = this.networkScanner.selectSetupNetwork(defaultNetwork, true);
            list.set(0, defaultNetwork);
        }

        // The field names do not follow the ids: primaryButton is bound to button2 and
        // secondaryButton to button1.
        this.primaryButton = (Button)this.findViewById(R.id.button2);
        this.primaryButton.setOnClickListener(new OneDeviceClickListener(this));
        this.secondaryButton = (Button)this.findViewById(R.id.button1);
        this.secondaryButton.setOnClickListener(new OneDeviceDetectedConnectClickListener(this));
        this.tertiaryButton = (Button)this.findViewById(R.id.button3);
        this.tertiaryButton.setOnClickListener(new OneDeviceScanClickListener(this));
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    void showDeviceResult(View v) {
        // Routes by count. A count of 0 opens the nothing-found screen, and 2 or more opens the
        // multiple-devices screen. Both forward their result and close this one. A count of
        // exactly 1 does nothing and keeps this screen.
        int networkSize = this.networkScanner.getSetupNetworks().size();
        if (networkSize == 0) {
            Intent nextActivityIntent = new Intent(v.getContext(), SetupNothingFoundToSetupActivity.class);
            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            this.startActivity(nextActivityIntent);
            this.finish();
        } else if (networkSize == 1) {
        } else if (networkSize > 1) {
            Intent nextActivityIntent1 = new Intent(v.getContext(), SetupMultipleDevicesDetectedActivity.class);
            nextActivityIntent1.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            this.startActivity(nextActivityIntent1);
            this.finish();
        }

    }

    void showDeviceResult(View v, RouterInfo apInfo) {
        // Stores the router's password flag, then opens the enter-password or no-password screen
        // for result with request code 0. This screen stays open and receives their result code.
        this.requiresPassword = apInfo.isPasswordRequired();
        Intent nextActivityIntent;
        if (this.requiresPassword) {
            // Only the password path clears the pending Wi-Fi setup flag before moving on.
            this.playFiManager.setWifiSetupPending(false);
            nextActivityIntent = new Intent(v.getContext(), SetupEnterPasswordActivity.class);
            this.startActivityForResult(nextActivityIntent, 0);
        } else {
            nextActivityIntent = new Intent(v.getContext(), SetupNoPasswordActivity.class);
            this.startActivityForResult(nextActivityIntent, 0);
        }
    }

    void openBandSetup(View v, FrequencyBand band) {
        Intent nextActivityIntent;
        // 2.4 GHz opens the 2.4 GHz network picker and 5 GHz opens the no-5-GHz screen, each for
        // result. Any other band returns without opening anything.
        switch(band) {
            case GHZ_2_4:
                nextActivityIntent = new Intent(v.getContext(), SetupSelect2_4GHzNetworkActivity.class);
                this.startActivityForResult(nextActivityIntent, 0);
                break;
            case GHZ_5:
                nextActivityIntent = new Intent(v.getContext(), SetupNo5GHzDetectedActivity.class);
                this.startActivityForResult(nextActivityIntent, 0);
                break;
            default:
                return;
        }
    }

    void searchDevices(View anchorView, Handler handler) {
        // Shows an indeterminate dialog that cannot be cancelled. The poll task gets this
        // activity, the dialog and the caller's handler, and runs on its own thread.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.Search_For_Devices), true, false);
        new Thread(new OneDeviceDetectedPollTask(this, progressDialog, handler)).start();
    }
}
