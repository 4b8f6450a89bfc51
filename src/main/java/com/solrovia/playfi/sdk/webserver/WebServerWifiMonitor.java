/*
 * Reacts to each connectivity or supplicant broadcast by asking PlayFiController whether Wi-Fi is
 * connected. When it is, the server thread is restarted only if updateIpAddress reports a new
 * address. When it is not, the saved address is cleared, so the next connection always counts as a
 * change and restarts the server.
 */
package com.solrovia.playfi.sdk.webserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Captures changes in the wifi connection status to restart the web server when the
 * device's IP address on the current network changes.
 */
public class WebServerWifiMonitor extends BroadcastReceiver {

    private void onWifiConnected() {
        WebServerLog.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiConnected()");

        WebServerState instance = WebServerState.getInstance();
        boolean ipAddressChanged = instance.updateIpAddress();
        WebServerLog.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiConnected() - changed: " + ipAddressChanged);
        if (ipAddressChanged) {
            // The restart keeps the registered files and bitmaps; only the listening thread and
            // its port change.
            instance.restartWebServer2();
        }
    }

    private void onWifiDisconnected() {
        WebServerLog.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiDisconnected()");

        WebServerState instance = WebServerState.getInstance();
        instance.clearIpAddress();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if( PlayFiController.getInstance().isWifiConnected() )
            onWifiConnected();
        else
            onWifiDisconnected();
    }
}
