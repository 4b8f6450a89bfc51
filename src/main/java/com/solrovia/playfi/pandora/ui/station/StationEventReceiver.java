package com.solrovia.playfi.pandora.ui.station;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that reloads the station list after a station was deleted or renamed.
 */
class StationEventReceiver extends BroadcastReceiver {
    final StationListFragment fragment;

    StationEventReceiver(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.resetAndReload();
    }
}
