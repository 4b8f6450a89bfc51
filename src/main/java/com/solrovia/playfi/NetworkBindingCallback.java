package com.solrovia.playfi;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

/**
 * This class is used as a callback from ConnectivityManager for NetworkRequests.
 */
class NetworkBindingCallback extends ConnectivityManager.NetworkCallback {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    /**
     * Sets the process default Network when the requested network is available, so process requests are routed
     * through that network.
     *
     * @param network The requested network that just became available.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onAvailable(Network network) {
        // After this call, sockets the process opens without naming a network go over this one,
        // until another call changes it. Needs API 21, per the annotation.
        ConnectivityManager.setProcessDefaultNetwork(network);
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     *
     * @param application The parent instance.
     */
    NetworkBindingCallback(PlayFiApplication application) {
        this.application = application;
    }
}
