package com.solrovia.playfi.sdk.controller;

/**
 * Task used in passing a state and its text to a callback
 *
 */

class NotifyListenerTask implements Runnable {

    final PlayFiSingleton controller;
    final StateCallback listener;
    final OperationState listenerArg;
    final String text;

    NotifyListenerTask(PlayFiSingleton c, StateCallback l, OperationState a, String t) {
        controller = c;
        listener = l;
        listenerArg = a;
        text = t;
    }

    /**
     * Takes no lock and does not use the controller; it only forwards the state and text.
     */
    public void run() {
        listener.onStateChanged(listenerArg, text);
    }
}
