/*
 * Tracks the binding between a TaskBindingFragment and AsyncTaskExecutorService. On connect it
 * casts the delivered IBinder to the service's binder type and stores it in the fragment's service
 * field. On disconnect it clears that field, so the fragment's execute and cancel calls do nothing
 * until a binder arrives again.
 */
package com.solrovia.playfi.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrovia.playfi.Logger;

class DownloadServiceConnection implements ServiceConnection {
    final TaskBindingFragment owner;

    DownloadServiceConnection(TaskBindingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(owner.logTag, "Connected to Downloader service [" + name + "]");
        // The cast throws ClassCastException if the delivered binder is not an
        // AsyncTaskExecutorService.ServiceBinder.
        AsyncTaskExecutorService.ServiceBinder binder = (AsyncTaskExecutorService.ServiceBinder) service;
        binder.getService();
        owner.service = binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(owner.logTag, "Disconnected from Downloader service [" + name + "]");
        owner.service = null;
    }
}
