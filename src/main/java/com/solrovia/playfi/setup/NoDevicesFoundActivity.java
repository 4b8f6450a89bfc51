package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>
 * Activity that is launched when a user is not finding any devices while in setup
 * </p>
 */
public class NoDevicesFoundActivity extends PlayFiAppCompatActivityWithOptions {

    // Log variables.
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "NoDevicesFoundActivity - ";

    private DevicePollingThread pollingThread;

    SetupFacade deviceManager;

    private Button actionButton;
    private DeviceDiscoveryHandler discoveryHandler;
    private boolean devicesFound;

    //When we discover devices we want to direct the user somewhere else in the application
    private void onDevicesFound() {
        List<DeviceGroup> deviceList = controllerSdk.getAllDevices();
        // Polling posts a message every 500 ms, and messages already queued can arrive after
        // polling stops. This flag makes sure the reset and navigation run only once. A null or
        // empty list means keep waiting.
        if (!devicesFound && deviceList != null && deviceList.size() > 0) {
            // Stop polling for devices
            if (pollingThread != null) {
                // This only clears the loop flag. The thread finishes its current sleep and may
                // send one more message, which the flag above then ignores.
                pollingThread.stopPolling();
            }
            devicesFound = true;

            // Setup is reset before the update check and before leaving this screen, on both
            // branches.
            deviceManager.restartSetup();
            // A device has now been found so determine if an update is needed
            if(UpdateManager.getInstance().getUpdateAvailability((DeviceGroup) null) != UpdateAvailability2.NO_UPDATE){
                // An update is available
                Bundle bun = new Bundle();
                bun.putBoolean("com.solrovia.playfi.UpdateAvailable", true);

                resetToMainMenu(bun);
                finish();

            }else{
                // No update: launch the MainActivity and clear the stack above it
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes everything
                // above it. FORWARD_RESULT hands this screen's caller to MainActivity as its
                // result target.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Pass result 4001 on to the caller and close
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly. It shows a stop-setup confirmation where Home goes through
        // the reset listener and cancel only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setIcon(R.drawable.warning_icon_blue);
        alert.setTitle(R.string.Stop_PlayFi_Setup);
        alert.setOnKeyListener(new NoDevicesFoundKeyListener(this));
        alert.setNegativeButton(R.string.Home, new NoDevicesFoundResetDialogClickListener(this));
        alert.setPositiveButton(android.R.string.cancel, null);
        alert.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreate()");

        // A NullPointerException from the superclass is logged and swallowed, so the layout and
        // polling below still get set up.
        try {
            super.onCreate(savedInstanceState);
        }catch(NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }

        // Setup the layout
        setContentView(R.layout.no_devices_found_layout);
        setupToolbar();
        setupActionBar();

        // Get Setup Facade Instance.
        deviceManager = SetupFacade.getInstance();

        // Create the discovery handler
        discoveryHandler = new DeviceDiscoveryHandler(this);

        // Set up the action button
        actionButton = (Button) findViewById(R.id.button1);
        actionButton.setOnClickListener(new NoDevicesFoundClickListener(this));

        // Start polling for a device
        devicesFound = false;
        // Polling runs from creation until devices are found or the activity is destroyed.
        pollingThread = new DevicePollingThread(discoveryHandler);
        pollingThread.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Free up polling thread
        if (pollingThread != null) {
            // Nulling the field keeps a later onDevicesFound call from touching the stopped
            // thread.
            pollingThread.stopPolling();
            pollingThread = null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void troubleshootButtonClicked(View v)
    {
        // Launch a troubleshooting link
        AppSession.openUrl(this, Uri.parse("https://www.vendor.example/support/trouble_shooting_1.html"));
        // This screen closes after the link is opened, so returning does not land here.
        finish();
    }

    /**
     * Launch the searching view to start looking for missing devices
     * @param v - Unused view
     */
    void openSearching(View v) {
        // Return to the Searching Layout
        Intent intent = new Intent(getApplicationContext(), SetupSearchingActivity.class);
        // The searching screen replies directly to this screen's caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    // The Thread used to poll for available devices
    private class DevicePollingThread extends Thread{

        Handler handler;
        /**
         * Holds 1 while polling and 0 once stopped. It starts at 1, so a stop before run() is kept.
         */
        volatile int running = 1;

        DevicePollingThread(Handler handler) {
            this.handler = handler;
        }

        public void stopPolling() {
            running = 0;
        }

        @Override
        public void run() {
            while (running == 1){
                try {
                    // An interrupt is only logged and the loop goes on. Only stopPolling ends it.
                    Thread.sleep(500);
                }catch(InterruptedException e) {
                    Logger.error("com.solrovia.playfi", "NoDevicesFoundActivity - Thread Interrupted");
                }
                // The message carries no data. Each one just triggers a fresh check of the
                // discovered list.
                Message m = handler.obtainMessage();
                handler.sendMessage(m);
            }
        }
    }

    // The Handler that checks for discovered devices on each poll
    private static class DeviceDiscoveryHandler extends Handler
    {
        /**
         * A weak reference lets a destroyed activity be collected. Messages arriving after that
         * are dropped.
         */
        private final WeakReference<NoDevicesFoundActivity> activityRef;

        private DeviceDiscoveryHandler(NoDevicesFoundActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage (Message msg)
        {
            NoDevicesFoundActivity activity = activityRef.get();
            if(activity != null) {
                activity.onDevicesFound();
            }
        }
    }
}
