/*
 * Wraps one onNetworksFound call as a Runnable so it can be posted and run later; the raw-typed
 * list is passed on as given.
 */
package com.solrovia.playfi.device.info;

import java.util.List;

class ListenerNotifier implements Runnable {

    final PlayFiSetupManager owner;
    final NetworksListener listener;
    final List networks;

    ListenerNotifier(PlayFiSetupManager owner, NetworksListener listener, List networks) {
        this.owner = owner;
        this.listener = listener;
        this.networks = networks;
    }

    @Override
    public void run() {
        this.listener.onNetworksFound(this.networks);
    }
}
