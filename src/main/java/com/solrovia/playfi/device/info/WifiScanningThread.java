package com.solrovia.playfi.device.info;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * The WifiScanningThread class
 * Implements Runnable and constantly scans for
 * routers while running
 */
class WifiScanningThread implements Runnable {

    private PlayFiSetupManager controller;
    private Context context;

    public WifiManager wifiManager;
    public WifiScanReceiver scanReceiver;

    private boolean terminated = false;
    private boolean registered;

    /**
     * Constructor for the WifiScanningThread object.
     *
     * @param context used to register and later unregister the scan receiver.
     */
    public WifiScanningThread(Context context) {
        controller = PlayFiSetupManager.getInstance();
        this.context = context;
        wifiManager = controller.getWifiManager();

        // Registration happens in the constructor, so every instance must later be paired with
        // terminate() on the same context to unregister the receiver.
        registerScanReceiver(context);
    }

    /**
     * Registers a new broadcast receiver for {@link WifiManager#SCAN_RESULTS_AVAILABLE_ACTION}
     *
     * @param applicationContext variable to be used for the call to {@link Context#registerReceiver(android.content.BroadcastReceiver, IntentFilter)}
     */
    public void registerScanReceiver(Context applicationContext) {
        // An existing receiver is reused, so repeated calls register the same object rather than
        // creating a new one each time.
        if (scanReceiver == null) {
            scanReceiver = new WifiScanReceiver(controller.getWifiManager());
        }
        try {
            // The flag is set before the call, so it stays true even when registerReceiver throws.
            registered = true;
            applicationContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            SetupLogger.logException("PlayFiSetup", "WifiScanningThread - Error when setting WiFiScanReceiver, usually occurs on crash.", e);
        }
    }

    /**
     * Terminates the WifiScanningThread and unregisters the existing wifi broadcast
     * receiver.
     */
    public void terminate() {
        // Unregisters at most once: the flag is cleared first, so a second terminate() skips the
        // call and only repeats the clearing below.
        if (context != null && registered) {
            registered = false;
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                SetupLogger.logError("PlayFiSetup", "WifiScanningThread - Error upon calling unregisterReceiver( mWiFiScanReceiver).. Error = " + e);
            }
        }
        SetupLogger.logDebug("PlayFiSetup", "WifiScanningThread - terminate() - closing the socket");
        // run() sees this flag at its next loop check, which can be up to one 2.5 second sleep
        // later.
        terminated = true;
        releaseControllers();
    }
    
    /* Runnable Methods */

    /**
     * The main body of the WifiScanningThread.
     * Starts a scan and sleeps for 2.5 seconds, until
     * the thread is terminated.
     */
    @Override
    public void run() {
        // An interrupt during the sleep is only logged and the loop carries on; the loop ends only
        // once terminate() sets the flag.
        while (!terminated) {
            WifiManager wifiManager;
            try {
                // The manager is fetched from the controller on every pass instead of read from
                // the field, so a null manager costs one logged pass rather than ending the loop.
                wifiManager = controller.getWifiManager();
                wifiManager.startScan();

            } catch (NullPointerException ignored) {
                SetupLogger.logError("PlayFiSetup", "WifiScanningThread - NullPointerException at startScan()");
            }
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                SetupLogger.logException("PlayFiSetup", "WifiScanningThread - InterruptedException when trying to Thread.sleep in WifiScanning", e);
            }
        }
    }

    /**
     * Convenience method that clears the scan results and routers held by the setup manager.
     */
    public void releaseControllers() {
        controller.clearScanResults();
        controller.clearRouters();
    }

}
