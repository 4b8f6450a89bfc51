package com.solrovia.playfi.device.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class used by sdk to detect ScanResults. A ScanResult represents a Wifi signal scan.
 * The ScanResults received by this receiver are passed on to the setup manager.
 *
 */
class WifiScanReceiver extends BroadcastReceiver {

    private WifiManager wifiManager;
    private PlayFiSetupManager owner;
    private final String logTag = "PlayFiSetup";
    private final String logPrefix = "WifiScanReceiver - ";

    public WifiScanReceiver(WifiManager wifiManager) {
        super();
        this.wifiManager = wifiManager;
        this.owner = PlayFiSetupManager.getInstance();
    }

    /**
     * Function called by the Android system when a ScanResult is retrieved.
     * The PlayFi device signals and the router signals are handed to the setup manager.
     *
     */
    @Override
    public void onReceive(Context c, Intent intent) {

        SetupLogger.logDebug(this.logTag, this.logPrefix + "onReceive()");

        // Store the scanresults in the returned object
        List<ScanResult> scanResults;

        try {
            scanResults = wifiManager.getScanResults();
        }
        catch (NullPointerException e1) {
            SetupLogger.logError(this.logTag, this.logPrefix + "exception - " + e1);
            return;
        }

        // Logging
        SetupLogger.logDebug(this.logTag, this.logPrefix + "onReceive() - " + ((scanResults != null) ? scanResults.size() : "NULL!"));

        // So we can store the maximum RSSI of the detected broadcasts
        ScanResult winner = null;
        List<ScanResult> newScanResults = new ArrayList<>();
        List<RouterInfo> routers = new ArrayList<>();

        try {
            for (ScanResult lastScan : scanResults) {

                // Check new winner
                if(winner == null || WifiManager.compareSignalLevel(winner.level, lastScan.level) < 0) {
                    winner = lastScan;
                }

                // Once we grab a ScanResult from the results, check if it's a PlayFi SSID
                if (owner.isPlayFiSsid(lastScan.SSID)) {

                    boolean contains = false;

                    for (ScanResult scanResult : newScanResults) {
                        if (scanResult.equals(lastScan)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        newScanResults.add(lastScan);
                        SetupLogger.logDebug(this.logTag, this.logPrefix + "Added " + lastScan.SSID + " to mCurrentBroadcastingSolroviaDevices.");
                    }
                    continue;
                }

                try {
                    // Grab the bssid from our main activity
                    String currentlyConnected = owner.getBssid();

                    // If the scanresult we're examining has the same BSSID as the one we just retrieved, add it as the currently connected router
                    if (currentlyConnected != null && lastScan.BSSID.contentEquals(currentlyConnected)) {
                        routers.add(new RouterInfo(lastScan, true));
                        continue;
                    }
                } catch (NullPointerException e) {
                    SetupLogger.logException(this.logTag, this.logPrefix + "NullPointerException when setting Shared.mCurrentWifiScan", e);
                }

                routers.add(new RouterInfo(lastScan));
            }
        } catch(Exception e) {
            SetupLogger.logException(this.logTag, this.logPrefix + "Exception - error is ", e);
        }

        // Return our list of PlayFi devices
        owner.onScanResults(newScanResults);
        // And return the list of non PlayFi Devices
        owner.setRouters(routers);
    }
}
