/*
 * Setup screen that shows a layout with one button wired to a finish listener, plus a toolbar with
 * an up arrow and title. When a screen it started returns result code 4001, it passes that code
 * back to its own caller and closes.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class InactivityTimerActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "InactivityTimerActivity - ";
    private Button button;

    /**
     * Hides the home icon but shows the up arrow and the title on the support action bar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Only 4001 is forwarded; setting it as this activity's result before finishing lets the
        // code travel back through every screen that does the same.
        if(resultCode==4001) {
            setResult(4001);
            finish();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "InactivityTimerActivity - onCreate()");
        // A NullPointerException from the parent onCreate is logged, and layout setup continues
        // anyway.
        try {
            super.onCreate(savedInstanceState);
        } catch(NullPointerException npe) {
            Logger.error(packageName, logPrefix + npe.getMessage());
        }
        // Must come before findViewById, which finds nothing until the layout is set.
        setContentView(R.layout.setup_activity_inactivity_timer);

        setupToolbar();
        setupActionBar();

        button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new InactivityFinishClickListener(this));
    }
}
