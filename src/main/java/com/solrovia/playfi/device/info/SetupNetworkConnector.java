/*
 * Connects to the setup network and then waits for the owner's finished-device list. Each second,
 * for up to 60 attempts, it asks the owner to enable the setup network until that call returns
 * true. Once Wi-Fi also reports connected, it calls updateSetupFinishedDeviceList each second for
 * up to 45 attempts. It stops as soon as the returned count equals the setup device count taken at
 * start. The owner's listUpdated flag is true while this runs and is cleared on every exit path.
 */
package com.solrovia.playfi.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class SetupNetworkConnector implements Runnable {

    final PlayFiSetupManager owner;
    /**
     * Size of the static setupDevices list when run begins; this is the count the second phase
     * waits for.
     */
    int initialCount;
    int currentCount;
    int attemptCount;
    boolean countChanged;

    SetupNetworkConnector(PlayFiSetupManager owner) {
        this.owner = owner;
        this.countChanged = false;
        this.attemptCount = 0;
    }

    @Override
    public void run() {
        this.currentCount = 0;
        this.initialCount = PlayFiSetupManager.setupDevices.size();
        this.owner.listUpdated = true;
        boolean setupNetworkEnabled = false;

        while(true) {
            while(this.attemptCount < 60) {
                try {
                    Thread.sleep(1000L);
                    // Counted only after a completed sleep, so interrupted sleeps do not use up
                    // attempts.
                    ++this.attemptCount;
                } catch (InterruptedException e) {
                    SetupLogger.logException("PlayFiSetup", "PlayFiSetupSingleton -  InterruptedException when trying to Thread.sleep while Connecting ", e);
                }

                if(!setupNetworkEnabled) {
                    SetupLogger.logWarning("temp3", "enableTheSetupNetwork called!");
                    setupNetworkEnabled = this.owner.enableSetupNetwork();
                } else {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
                        SetupLogger.logWarning("temp3", "mWifi.isConnected(): " + wifiInfo.isConnected());
                        // While Wi-Fi is not yet connected the outer loop retries, still bounded
                        // by the 60-attempt count.
                        if(!setupNetworkEnabled || !wifiInfo.isConnected()) {
                            continue;
                        }
                    } catch (NullPointerException e) {
                        SetupLogger.logError("PlayFiSetup", "PlayFiSetupSingleton - NullPointerException" + e);
                        continue;
                    }

                    // The counter is reused for the second phase, so the 45-attempt wait starts
                    // fresh after connecting.
                    this.attemptCount = 0;
                    while(this.attemptCount < 45) {
                        try {
                            Thread.sleep(1000L);
                            ++this.attemptCount;
                        } catch (InterruptedException e) {
                            SetupLogger.logException("PlayFiSetup", "PlayFiSetupSingleton -  InterruptedException when trying to Thread.sleep in SetupConnectingActivity ", e);
                        }

                        this.currentCount = this.owner.updateSetupFinishedDeviceList();
                        if(this.currentCount == this.initialCount) {
                            this.countChanged = true;
                        }

                        if(this.countChanged) {
                            this.owner.listUpdated = false;
                            return;
                        }
                    }

                    this.owner.listUpdated = false;
                    return;
                }
            }

            this.owner.listUpdated = false;
            return;
        }
    }
}
