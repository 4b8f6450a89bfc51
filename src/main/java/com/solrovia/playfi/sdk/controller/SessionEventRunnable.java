/*
 * Wraps a deferred ResultCallback notification: the constructor captures a UDN and a name, and run
 * passes both unchanged to the listener's onResult on whichever thread executes it.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that passes two strings to a ResultCallback.
 */
/* package */ class SessionEventRunnable implements Runnable {
    final PlayFiSingleton controller;
    final ResultCallback listener;
    final String udn;
    final String name;

    SessionEventRunnable(PlayFiSingleton controller, ResultCallback listener, String udn, String name) {
        this.controller = controller;
        this.listener = listener;
        this.udn = udn;
        this.name = name;
    }

    @Override
    public void run() {
        listener.onResult(udn, name);
    }
}
