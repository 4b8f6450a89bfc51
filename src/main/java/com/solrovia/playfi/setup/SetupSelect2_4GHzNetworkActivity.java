package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

/**
 * This activity prompts the user to manually check that their current network is a 2.4GHz network.
 *
 */
public class SetupSelect2_4GHzNetworkActivity extends PlayFiAppCompatActivityWithOptions {

    //Common logging variables
    private final String packageName = "com.solrovia.playfi";
    private final String logTag8 = "SetupSelect2_4GHzNetworkActivity - ";

    private AppSession applicationSingleton;

    private TextView descriptionView;
    private Button nextButton;

    private void setupActionBar() {
        //Initialize action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result code before anything else runs.
        Logger.debug(packageName, logTag8 + "onActivityResult called " + resultCode);
        //Always call parent method
        super.onActivityResult(requestCode, resultCode, data);

        // Result 4001 is passed up to this activity's caller and the screen closes.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logTag8 + "onCreate()");

        // A NullPointerException from the parent onCreate is logged and swallowed, so the layout
        // below is still set.
        try {
            //Always call parent method
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(packageName, logTag8 + e.getMessage());
        }
        
        setContentView(R.layout.setup_activity_select_2_4ghz_network);

        setupToolbar();
        setupActionBar();

        //Get reference to AppSession instance
        applicationSingleton = AppSession.getInstance();

        //Update verbose accordingly based on whether or not the dataSource is set
        String dataSourceSSID;
        // With a data source set, the SSID is element 1 of the pending pair. Otherwise it comes
        // from the current device.
        if (applicationSingleton.isDataSourceSet()){
            dataSourceSSID = applicationSingleton.getPendingPair().get(1);
        } else {
            dataSourceSSID = applicationSingleton.getCurrentRouter().getSsid();
        }


        //Update the verbose text views and save reference to them
        descriptionView = (TextView) findViewById(R.id.text1);
        // The chosen SSID fills the placeholder in the verbose string.
        String selectNetworkVerbose = String.format(getString(R.string.Select_2_4GHz_Network_Verbose), dataSourceSSID);
        descriptionView.setText(selectNetworkVerbose);

        //Save reference to the next button and attach click listener
        nextButton = (Button) findViewById(R.id.button1);
        // Taps on Next are handled by SelectNetworkClickListener.
        nextButton.setOnClickListener(new SelectNetworkClickListener(this));
    }
}
