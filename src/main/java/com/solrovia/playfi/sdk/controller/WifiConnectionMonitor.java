package com.solrovia.playfi.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.solrovia.playfi.sdk.controller.ControllerConstants.ControllerState;

/**
 * Receives network broadcasts. It does nothing while PlayFiSingleton is not alive, and otherwise
 * picks the connected or disconnected handler from isWifiAvailable().
 */
public class WifiConnectionMonitor extends BroadcastReceiver {

    private PlayFiSingleton playFi;

    /**
     * Contains functionality to execute whenever a Wifi network connection is detected. 
     */
    private void handleWifiConnected() {
        playFi.clearPaused();
        // The stored address is refreshed on every connect, before the state check, even when zone
        // 0 is paired.
        final boolean ipAddressChanged = playFi.updateIpAddress();

        final ControllerState zoneState = playFi.getChannelState(0);
        // Only zone 0's state decides whether a connect is acted on; in any other state nothing
        // else happens here.
        if ((zoneState == ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE) ||
                (zoneState == ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE)) {

            // get Wifi network information
            WifiManager wifiManager = (WifiManager) playFi.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            PlayFiLogger.logWarning("WifiConnectionMonitor", "WifiConnectionMonitor detected --- CONNECTED ---  ssid==" + wifiInfo.getSSID() + ", speed==" + wifiInfo.getLinkSpeed() + " Mbps" + ", ipAddressChanged: " + ipAddressChanged);

            // Searching restarts only when nothing is paired and the address actually changed, so
            // reconnecting with the same address leaves the current search running.
            if ((playFi.countAllPairedZones() == 0) && ipAddressChanged) {
                PlayFiLogger.logVerbose("WifiConnectionMonitor", "justConnectedToWifiNetwork - stopSearchingForDevices()");
                playFi.stopSearching();

                if (playFi.isAlive()) {
                    PlayFiLogger.logVerbose("WifiConnectionMonitor", "justConnectedToWifiNetwork() - startSearchingForPlayFiDevices()");
                    // All zones are reset, and then zones 0 to 3 each get NETWORK_HAS_CHANGED.
                    playFi.resetAllZones();

                    // notify every zone of the network change
                    for (int zone = 0; zone < 4; ++zone)
                        playFi.notifyZoneEvent(ControllerEvent.NETWORK_HAS_CHANGED, null, zone);
                }

            }
        }
    }

    /**
     * Contains functionality to execute whenever a Wifi network disconnection is detected.
     */
    private void handleWifiDisconnected() {
        PlayFiLogger.logWarning("WifiConnectionMonitor", "WifiConnectionMonitor detected --- DISCONNECTED ---");


        // The same empty NetworkInformation is passed to both setNetworkInfo and
        // handleEmptyNetwork.
        NetworkInformation networkInfo = new NetworkInformation();

        if (playFi.countAllPairedZones() > 0) {
            // a group is currently paired: only pause, keep the network state
            playFi.setPaused();
        } else {
            // force setNetworkInfo
            playFi.setNetworkInfo(networkInfo, true);

            // free up resources associated with PlayFi
            playFi.release();
        }

        // clear the stored IPAddress
        playFi.clearIpAddress();

        PlayFiLogger.logVerbose("WifiConnectionMonitor", "lostWifiConnectivity - stopSearchingForDevices()");
        playFi.stopSearching();

        // process the current (empty) network status
        playFi.handleEmptyNetwork(networkInfo);

        // Paired zones are counted again after handleEmptyNetwork; zones are told of the change
        // only when none are paired at this point.
        if (playFi.countAllPairedZones() == 0) {
            for (int zone = 0; zone < 4; ++zone)
                playFi.notifyZoneEvent(ControllerEvent.NETWORK_HAS_CHANGED, null, zone);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // get a reference to the PlayFiSingleton object
        playFi = PlayFiSingleton.getInstance();

        if (!playFi.isAlive())
            return;

        // The broadcast address is refreshed on every handled broadcast, whether connected or not.
        playFi.updateBroadcastAddress();

        if (playFi.isWifiAvailable())
            handleWifiConnected();
        else
            handleWifiDisconnected();
    }
}
