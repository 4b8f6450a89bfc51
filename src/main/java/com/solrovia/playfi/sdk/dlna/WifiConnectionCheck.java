/*
 * A Runnable that reads the network state through the monitor's dlnaManager. When the network is
 * up, it updates the stored IP address and then compares it with the controller's local address.
 * It refreshes the device list only when the two differ, and when offline it just logs.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Checks the Wifi connection status and refreshes the device list when the local address
 * no longer matches the controller's host address.
 */
class WifiConnectionCheck implements Runnable {
    final DLNAWifiConnectionMonitor monitor;

    WifiConnectionCheck(DLNAWifiConnectionMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.dlnaManager.isNetworkAvailable()) {
            DlnaLogger.info(DLNAWifiConnectionMonitor.TAG,
                    DLNAWifiConnectionMonitor.LOG_PREFIX + "DLNA wifiIsConnected is connected ");
            monitor.dlnaManager.updateIpAddress();
            // A null address skips the refresh, and the comparison ignores case, so two addresses
            // that differ only in letter case count as equal and cause no refresh.
            if (monitor.dlnaManager.getIpAddress2() != null
                    && !monitor.dlnaManager.getIpAddress2().equalsIgnoreCase(PlayFiController.getInstance().getLocalIpAddress())) {
                monitor.dlnaManager.refreshDeviceList();
            }
        } else {
            DlnaLogger.info(DLNAWifiConnectionMonitor.TAG,
                    DLNAWifiConnectionMonitor.LOG_PREFIX + "DLNA wifiIsConnected is not yet connected");
        }
    }

}
