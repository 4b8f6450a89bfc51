/*
 * Android service that holds one UpdateServer reference at a time. Each start command reads the
 * update type from the intent extras, stops any previous server, then creates and starts a new
 * one. onDestroy stops the current server.
 */
package com.solrovia.playfi.sdk.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class UpdateServerService extends Service {

    private UpdateServer server = null;

    @Override
    public void onCreate() {
        UpdateLog.logInfo("temp3","HTTP SERVER - onCreate - Creating and starting httpService");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        UpdateLog.logInfo("temp3","HTTP SERVER - Destroying httpService");

        if (this.server != null) {
            this.server.stopServer();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateLog.logInfo("temp3","HTTP SERVER - onStartCommand - Creating and starting httpService");

        Bundle updateBundle = null;
        // A null intent is logged and handled as update type 0.
        if (intent == null) {
            UpdateLog.logWarning("temp3","onStartCommand - intent was null");
        } else {
            updateBundle = intent.getExtras();
        }

        int updateType = 0;
        if (updateBundle != null) {
            updateType = updateBundle.getInt("playfi.extra.updateType", 0);
        }

        UpdateLog.logInfo("temp3","UpdateServerService - updateType: " + updateType);
        if (this.server != null) {
            // Stopping first closes the old server's socket, if it is open, before the new server
            // binds the same port.
            this.server.stopServer();
        }
        this.server = new UpdateServer(this, updateType);
        this.server.startServer();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
