/*
 * Runnable that, when run, asks the given DLNA singleton to reset discovery, passing true.
 */
package com.solrovia.playfi.sdk.dlna;

class DeferredRefreshRunnable implements Runnable {

    final DlnaSingleton singleton;

    DeferredRefreshRunnable(DlnaSingleton dlna) {
        singleton = dlna;
    }

    @Override
    public void run() {
        singleton.resetDiscovery(true);
    }
}
