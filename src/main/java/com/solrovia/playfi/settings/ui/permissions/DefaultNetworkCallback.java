/*
 * Network callback that makes the network, once it becomes available, the default for the whole
 * process through setProcessDefaultNetwork, so later connections from the app go over it.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    final WriteSettingsPermissionFragment fragment;

    DefaultNetworkCallback(WriteSettingsPermissionFragment fragmentIn) {
        fragment = fragmentIn;
    }

    @TargetApi(21)
    @Override
    public void onAvailable(Network network) {
        ConnectivityManager.setProcessDefaultNetwork(network);
    }
}
