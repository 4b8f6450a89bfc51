/*
 * Broadcast receiver created for one LaunchFragment, which it keeps in a final field for the
 * receiver's whole lifetime.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LaunchFragmentReceiver
 * BroadcastReceiver implementation for the LaunchFragment
 */
class LaunchFragmentReceiver extends BroadcastReceiver {
    final LaunchFragment fragment;

    LaunchFragmentReceiver(LaunchFragment candidate) {
        fragment = candidate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
