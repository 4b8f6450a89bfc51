/*
 * Screen for a failed WPS attempt that offers retry, home and cancel actions through three
 * listeners built with this activity. searchForDevices covers the screen with a progress dialog
 * that cannot be cancelled and hands it to a WpsSpeakerSearchRunnable on a new thread.
 * openSuccessScreen moves on to the success screen only when wpsSucceeded is true. The back button
 * asks for confirmation instead of closing the screen, and a 4001 result from a later screen is
 * passed up and ends this one.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;

/**
 * Activity shown when a WPS connection attempt failed.
 * Offers the user buttons to continue, including searching for the devices again.
 */

public class SetupWpsConnectionFailActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsConnectionFailActivity - ";

    private Button retryButton;
    private Button homeButton;
    private Button cancelButton;

    AppSession app;
    SetupFacade setupManager;
    Context context;

    /**
     * Read by openSuccessScreen; false until something assigns it.
     */
    boolean wpsSucceeded;
    boolean wpsInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreate()");
        try {
            // A NullPointerException from the superclass's onCreate is only logged, and the layout
            // is still set.
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }
        setContentView(R.layout.setup_activity_wps_connection_fail);

        this.setupToolbar();
        this.configureActionBar();

        context = this;
        app = AppSession.getInstance();
        setupManager = SetupFacade.getInstance();
        retryButton = (Button) findViewById(R.id.button1);
        retryButton.setOnClickListener(new WpsConnectionFailRetryClickListener(this));

        homeButton = (Button) findViewById(R.id.button2);
        homeButton.setOnClickListener(new SetupWpsConnectionFailClickListener(this));


        cancelButton = (Button) findViewById(R.id.button3);
        cancelButton.setOnClickListener(new WpsConnectionFailPlayFiClickListener(this));
    }

    /**
     * Does nothing while wpsSucceeded is false. Otherwise it finishes after starting the success
     * screen with FLAG_ACTIVITY_FORWARD_RESULT, so that screen's result, such as 4001, reaches
     * whoever started this activity, for example SetupWpsRouterActivity.
     */
    public void openSuccessScreen(){
        if(wpsSucceeded){
            Intent startIntent = new Intent(getApplicationContext(), SetupWpsConnectionSuccessActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startIntent);
            finish();
        }
    }


    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    final void searchForDevices(){
        // Indeterminate and not cancelable; WpsSpeakerSearchRunnable receives the dialog and runs
        // on its own thread.
        ProgressDialog pDialog = ProgressDialog.show(SetupWpsConnectionFailActivity.this, "", getString(R.string.Search_For_Devices), true, false);

        Thread timeoutThread = new Thread(new WpsSpeakerSearchRunnable(this, pDialog) );
        timeoutThread.start();

    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 from a later screen is handed to this activity's caller and this screen finishes.
        if(resultCode == 4001){
            this.setResult(4001);
            this.finish();
        }
    }

    /**
     * Prompt the user to confirm that they really want to exit PlayFi Setup
     * when the hardware back button is pressed.
     */
    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so back alone never closes this screen; only the
        // dialog's choices act.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Stop_PlayFi_Setup);
        builder.setOnKeyListener(new WpsConnectionFailKeyListener(this));
        // The Home choice is handled by WpsConnectionFailResetListener, built with this activity.
        builder.setNegativeButton(R.string.Home, new WpsConnectionFailResetListener(this));
        // A null listener means Cancel only dismisses the dialog and leaves the user on this
        // screen.
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }


    /**
     * Handles changes to the device's configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
