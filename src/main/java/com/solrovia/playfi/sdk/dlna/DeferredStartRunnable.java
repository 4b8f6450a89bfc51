/*
 * Runnable that, when run, asks the given DLNA singleton to initialize discovery, passing true.
 */
package com.solrovia.playfi.sdk.dlna;

class DeferredStartRunnable implements Runnable {

    final DlnaSingleton singleton;

    DeferredStartRunnable(DlnaSingleton dlna) {
        singleton = dlna;
    }

    @Override
    public void run() {
        singleton.initializeDiscovery(true);
    }
}
