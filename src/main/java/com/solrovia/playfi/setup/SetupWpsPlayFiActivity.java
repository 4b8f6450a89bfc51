/*
 * WPS step for the speaker: it lays out its screen and hands its single button to
 * WpsPlayFiClickListener, built with this activity. The action bar shows an up arrow and title but
 * no icon. A 4001 result from any screen started for result from here is passed to this activity's
 * caller, and the activity then finishes.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

/**
 * WPS setup screen for the PlayFi speaker; its single button moves the user on.
 */

public class SetupWpsPlayFiActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsPlayFiActivity - ";

    private Button playFiButton;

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
        setContentView(R.layout.setup_activity_wps_playfi);

        this.setupToolbar();
        this.configureActionBar();

        playFiButton = (Button) findViewById(R.id.button1);
        // The listener gets this activity, so it can start the next screen from it.
        playFiButton.setOnClickListener(new WpsPlayFiClickListener(this));
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 from a later screen is passed up and this screen closes, so the chain unwinds.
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
