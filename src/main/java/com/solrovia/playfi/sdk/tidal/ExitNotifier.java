package com.solrovia.playfi.sdk.tidal;

/**
 * Tells the registered listener, on the main thread, that TIDAL was left so it can release what
 * it holds.
 */
class ExitNotifier implements Runnable {
    final PlayFiTidalSingleton singleton;

    ExitNotifier(PlayFiTidalSingleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public void run() {
        if (singleton.listener != null) {
            singleton.listener.onResult();
        }
    }
}
