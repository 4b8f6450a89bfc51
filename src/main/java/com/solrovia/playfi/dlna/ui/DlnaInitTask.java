/*
 * Runs the DLNA start-up once, on whichever thread executes it. When Wi-Fi is connected and the
 * facade initializes, it resets the singleton's search count and keep-server flag. It then starts
 * a dedicated looper thread, binds a new search handler to that looper, and begins the search.
 */
package com.solrovia.playfi.dlna.ui;

import android.os.HandlerThread;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;

/**
 * Runnable that starts the DLNA server search on a background thread when Wi-Fi is available.
 */
class DlnaInitTask implements Runnable{

    final DLNASingleton singleton;

    DlnaInitTask(DLNASingleton singleton){
        this.singleton = singleton;
    }

    @Override
    public void run() {
        // Because of the short-circuit, initialize is never called without Wi-Fi; on either
        // failure nothing is reset and no thread is started.
        if (AppSession.getInstance().isWifiConnected() && DlnaFacade.getInstance().initialize()) {
            Logger.debug("com.solrovia.playfi", "DLNASingleton - DLNASingleton initialize called... ");
            singleton.searchCount = 0;
            singleton.keepServer = false;
            HandlerThread searchThread = new HandlerThread("Search thread");
            searchThread.start();
            // The handler is assigned before startSearch is called, so the new looper is already
            // in place when the search begins.
            singleton.handler = new DLNASingleton.SearchHandler(searchThread.getLooper(), singleton);
            singleton.startSearch();
        }
    }
}
