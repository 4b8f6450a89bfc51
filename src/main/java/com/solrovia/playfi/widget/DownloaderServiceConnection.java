/*
 * Receives bind callbacks for AsyncServiceHelper and keeps its service field in step, storing the
 * binder on connect and clearing it on disconnect.
 */
package com.solrovia.playfi.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrovia.playfi.Logger;

class DownloaderServiceConnection implements ServiceConnection {

    final AsyncServiceHelper owner;

    DownloaderServiceConnection(AsyncServiceHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.info("AsyncServiceHelper", "Connected to Downloader service [" + name + "]");
        // The cast requires the bound service to return an AsyncTaskExecutorService.ServiceBinder;
        // any other binder type throws ClassCastException.
        AsyncTaskExecutorService.ServiceBinder serviceBinder = (AsyncTaskExecutorService.ServiceBinder) binder;
        serviceBinder.getService();
        owner.service = serviceBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("AsyncServiceHelper", "Disconnected from Downloader service [" + name + "]");
        owner.service = null;
    }
}
