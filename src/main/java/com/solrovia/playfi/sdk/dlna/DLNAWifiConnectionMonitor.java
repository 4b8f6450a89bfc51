package com.solrovia.playfi.sdk.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the connectivity and Wi-Fi supplicant broadcasts while DLNA runs, and checks on the main
 * thread whether this device's address changed, which makes the media server search start again.
 */
class DLNAWifiConnectionMonitor extends BroadcastReceiver {

    static final String TAG = "sdk.dlna";
    static final String LOG_PREFIX = "DLNAWifiConnectionMonitor - ";

    final DlnaSingleton dlnaManager = DlnaSingleton.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        DlnaLogger.info(TAG, LOG_PREFIX + "onReceive " + intent.getAction());
        handler.post(new WifiConnectionCheck(this));
    }
}
