package com.solrovia.playfi.sdk.tidal;

/**
 * Tells the registered listener, on the main thread, that the sign-in state changed (a sign-out),
 * so what it holds for the previous user is released.
 */
class LoginStateNotifier implements Runnable {
    final PlayFiTidalSingleton singleton;

    LoginStateNotifier(PlayFiTidalSingleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public void run() {
        if (singleton.listener != null) {
            singleton.listener.onResult();
        }
    }
}
