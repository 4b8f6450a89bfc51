/*
 * Final screen of the WPS path; it shows a done button handled by WpsSuccessClickListener and
 * keeps the session and setup singletons in fields. SetupWpsRouterActivity reaches it through
 * startActivityForResult, and SetupWpsConnectionFailActivity reaches it with result forwarding. A
 * 4001 result from any screen it starts is passed back to its caller before it finishes.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;

/**
 * Activity that tells the user that the WPS connection of the PlayFi speaker succeeded.
 */

public class SetupWpsConnectionSuccessActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsConnectionSuccessActivity - ";

    private Button doneButton;

    AppSession app;
    SetupFacade setupManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreate()");
        try {
            // A NullPointerException from the superclass's onCreate is only logged, and the screen
            // is still built.
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }
        setContentView(R.layout.setup_activity_wps_connection_success);

        this.setupToolbar();
        this.configureActionBar();

        app = AppSession.getInstance();
        setupManager = SetupFacade.getInstance();
        doneButton = (Button) findViewById(R.id.button1);
        doneButton.setOnClickListener(new WpsSuccessClickListener(this));

    }

    private void configureActionBar() {
        // Hides the app icon but shows the up arrow and the title.
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 is handed on to this activity's caller, which, through result forwarding, may be
        // the screen before the failure screen.
        if(resultCode == 4001){
            this.setResult(4001);
            this.finish();
        }
    }

    /**
     * Does not call the superclass version, so nothing is added to the menu here; returning true
     * lets the menu, as it stands, be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Handles changes to the device's configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
