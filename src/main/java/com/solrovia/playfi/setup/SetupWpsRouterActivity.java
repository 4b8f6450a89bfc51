/*
 * WPS step for the router; its button, through WpsRouterClickListener, can start searchForDevices.
 * That method shows a progress dialog that cannot be cancelled and gives it to a
 * SpeakerSearchRunnable on a new thread. openWpsResultScreen then opens the success or failure
 * screen based on wpsSucceeded, both for result, so this screen stays underneath. A 4001 result
 * from either screen is passed to this activity's caller and this one finishes.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;

/**
 * WPS setup screen for the router; its button starts a search for the PlayFi speakers.
 *
 * If there is any failure, then SetupWpsConnectionFailActivity will launch
 * If there is success, then SetupWpsConnectionSuccessActivity will launch
 */
public class SetupWpsRouterActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsRouterActivity - ";

    SetupFacade setupManager;

    private Button searchButton;

    /**
     * Chooses the screen that openWpsResultScreen opens; false until something assigns it.
     */
    boolean wpsSucceeded;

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
        setContentView(R.layout.setup_activity_wps_router);

        this.setupToolbar();

        this.configureActionBar();

        setupManager = SetupFacade.getInstance();

        searchButton = (Button) findViewById(R.id.button1);
        searchButton.setOnClickListener(new WpsRouterClickListener(this));
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    final void searchForDevices(){
                // Indeterminate and not cancelable, so the user cannot leave it while
                // SpeakerSearchRunnable, which receives the dialog, runs on its own thread.
                ProgressDialog pDialog = ProgressDialog.show(SetupWpsRouterActivity.this, "", getString(R.string.Search_For_Devices), true, false);

                Thread timeoutThread = new Thread(new SpeakerSearchRunnable(this, pDialog) );
                timeoutThread.start();

    }

    /**
     * With wpsSucceeded false, SetupWpsConnectionFailActivity opens; if that screen later
     * succeeds, it forwards to the success screen, whose result still comes back here with request
     * code 0.
     */
    public void openWpsResultScreen(){
        if(wpsSucceeded){
            Intent intent = new Intent(this.getApplicationContext(), SetupWpsConnectionSuccessActivity.class);
            startActivityForResult(intent, 0);
        }else{
            Intent intent = new Intent(this.getApplicationContext(), SetupWpsConnectionFailActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 from either result screen is handed to this activity's caller and this screen
        // finishes.
        if(resultCode == 4001){
            this.setResult(4001);
            this.finish();
        }
    }

    /**
     * Handles changes to the device's configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
