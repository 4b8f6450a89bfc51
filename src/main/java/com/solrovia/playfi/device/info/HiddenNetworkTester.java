/*
 * Checks whether the phone joined a tested network by polling once a second for up to 60 seconds.
 * On each pass it finds the router the owner marks as currently connected and compares that
 * router's BSSID with the owner's current BSSID, while Wi-Fi also reports connected. On a match it
 * sets the owner's test state to SUCCESS. On timeout it removes the tested network, re-enables the
 * previous one and sets FAILURE.
 */
package com.solrovia.playfi.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;

class HiddenNetworkTester implements Runnable {

    final PlayFiSetupManager owner;
    /**
     * Id of the network under test, removed from WifiManager when the test times out.
     */
    final int networkId;
    /**
     * Id re-enabled with disableOthers true after a timeout, returning the phone to its former
     * network.
     */
    final int previousNetworkId;

    HiddenNetworkTester(PlayFiSetupManager owner, int networkId, int previousNetworkId) {
        this.owner = owner;
        this.networkId = networkId;
        this.previousNetworkId = previousNetworkId;
    }

    @Override
    public void run() {
        int secondsWaited = 0;

        while(true) {

            while(secondsWaited < 60) {
                // Counted before the sleep, so an interrupted sleep still uses up one of the 60
                // attempts.
                ++secondsWaited;

                try {
                    Thread.sleep(1000L);
                    SetupLogger.logDebug("PlayFiSetup", "PlayFiSetupSingleton - testTheHiddenNetwork, slept for " + secondsWaited);
                } catch (InterruptedException e) {
                    SetupLogger.logException("PlayFiSetup", "PlayFiSetupSingleton -  InterruptedException when trying to Thread.sleep in testTheHiddenNetwork ", e);
                }

                String currentBssid = this.owner.getBssid();
                List<RouterInfo> routers = this.owner.getRouters();
                RouterInfo selectedRouter = null;

                // Takes the first router flagged as currently connected; if none is flagged,
                // selectedRouter stays null and this pass cannot succeed.
                for(int i = 0; i < routers.size(); ++i) {
                    if(routers.get(i).isCurrentlyConnected()) {
                        selectedRouter = routers.get(i);
                        SetupLogger.logWarning("temp3", "testTheHiddenNetwork - Selected - Router: " + selectedRouter.toString());
                        break;
                    }
                }

                SetupLogger.logWarning("temp3", "About to test values -  CurrentBSSID: " + currentBssid + ", Router: " + selectedRouter);
                ConnectivityManager connectivityManager = (ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
                SetupLogger.logError("temp3", "netInfo.isConnected(): " + networkInfo.isConnected());
                // The null checks come before contentEquals, so a missing router or BSSID just
                // leads to another retry.
                if(networkInfo.isConnected() && selectedRouter != null && currentBssid != null && selectedRouter.getBssid().contentEquals(currentBssid)) {
                    SetupLogger.logInfo("temp3", "We are connected! To what!? CurrentBSSID: " + currentBssid + ", Router: " + selectedRouter.toString());
                    this.owner.setTestState(TestStatus.SUCCESS);
                    return;
                }
            }

            SetupLogger.logWarning("temp3", "testTheHiddenNetwork - timer timed out!");
            WifiManager wifiManager = this.owner.getWifiManager();
            wifiManager.removeNetwork(this.networkId);
            wifiManager.enableNetwork(this.previousNetworkId, true);
            this.owner.setTestState(TestStatus.FAILURE);
            return;
        }
    }
}
