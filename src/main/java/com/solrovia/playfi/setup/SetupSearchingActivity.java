package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiActivityWithOptions;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.SetupNetwork;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This activity polls for devices available for setup and transitions to the appropriate
 * setup screen, or to the no devices found screen after a timeout.
 *
 */
public class SetupSearchingActivity extends PlayFiActivityWithOptions {

    //Common logging variables
    private final String packageName = "com.solrovia.playfi";
    private final String logTag = "SetupSearchingActivity - ";

    private SetupFacade setupFacade;

    /***** Handler for search result messages *****/
    private static class SearchResultHandler extends Handler {

        private final WeakReference<SetupSearchingActivity> activityRef;

        private SearchResultHandler(SetupSearchingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupSearchingActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleSearchUpdate();
            }
        }
    }
    /**
     * Receives one empty message per poll tick. All checks run in handleSearchUpdate on the UI
     * thread.
     */
    private SearchResultHandler handler6;

    /**
     * Set true once any transition starts, so later ticks never navigate a second time.
     */
    private boolean devicesFound;
    /**
     * Written by the polling thread and read on the UI thread.
     */
    private boolean timedOut;

    /***** Polling thread for SetupFacade network searches *****/
    private class SearchPollingThread extends Thread{
        Handler handler;
        /**
         * 1 while polling. After stopPolling the current pass still finishes, so at most one more
         * message is sent.
         */
        volatile int running = 1;

        //Keep track of time
        private int tickCount = 0;
        /**
         * The flag is raised on tick 11. At 500 ms per tick that is about 5.5 seconds.
         */
        private int maxTicks = 10;

        SearchPollingThread(Handler handler){
            this.handler = handler;
        }

        public void stopPolling(){
            running = 0;
        }

        @Override
        public void run(){
            while (running == 1){
                try {
                    // An interrupt is only logged, and the loop keeps running until stopPolling.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.error(packageName, logTag + "Thread Interrupted");
                }

                //Send message so the handler checks the setup facade for networks
                Message networkMessage = handler.obtainMessage();
                handler.sendMessage(networkMessage);

                tickCount++;
                if (tickCount > maxTicks) {
                    //Reset count and flag the timeout so the user gets notified
                    tickCount = 0;
                    timedOut = true;
                }
            }
        }
    }
    private SearchPollingThread pollingThread;

    /***** Navigation methods from this activity *****/
    private void navigateOnDevicesFound(){
        // A count of zero does nothing here. handleSearchUpdate calls this only after seeing at
        // least one network.
        int numberOfDevices = setupFacade.getSetupNetworks().size();

        //One device found - go to device setup flow
        if (numberOfDevices == 1){
            Intent newActivity = new Intent(getApplicationContext(), SetupOneDeviceDetectedActivity.class);
            // This screen finishes, so the next screen's result goes to this activity's caller.
            newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(newActivity);
            finish();

            //More than 1 device found - go to select a device to setup activity
        } else if (numberOfDevices > 1) {
            Intent newActivity = new Intent(getApplicationContext(), SetupMultipleDevicesDetectedActivity.class);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(newActivity);
            finish();
        }
    }

    private void navigateToNoDevicesFound(){
        Intent newActivity = new Intent(getApplicationContext(), NoDevicesFoundActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(newActivity);
        finish();
    }

    /***** Update handler *****/
    private void handleSearchUpdate(){
        //If we timed out before finding any device, go to the no devices found screen
        if (!devicesFound && timedOut) {
            // The timeout wins only while nothing has been found. Setting devicesFound stops later
            // ticks from navigating again.
            timedOut = false;
            devicesFound = true;

            navigateToNoDevicesFound();
        } else {
            //Check if devices were found
            List<SetupNetwork> setupNetworks = setupFacade.getSetupNetworks();
            // A null or empty list keeps waiting. The first non-empty list stops polling and
            // navigates once.
            if (!devicesFound && setupNetworks != null && setupNetworks.size() > 0) {
                if (pollingThread != null){
                    pollingThread.stopPolling();
                }
                devicesFound = true;

                navigateOnDevicesFound();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(packageName, logTag + "onActivityResult called " + resultCode);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_layout_searching);

        //Get instance of SetupFacade
        setupFacade = SetupFacade.getInstance();

        //Setup handler
        handler6 = new SearchResultHandler(this);

        //Store whether or not we've found devices/timed out so we don't keep prompting user with update
        devicesFound = false;
        timedOut = false;

        //Start polling
        pollingThread = new SearchPollingThread(handler6);
        pollingThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollingThread != null) {
            // Stops the loop so it no longer posts messages after the activity is destroyed.
            pollingThread.stopPolling();
            pollingThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press is consumed so the search cannot be left. Repeated key events go to
        // the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // No options menu is shown while searching.
       return false;
    }

    /**
     * Disable the menu item callback to deactivate the menu items
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
