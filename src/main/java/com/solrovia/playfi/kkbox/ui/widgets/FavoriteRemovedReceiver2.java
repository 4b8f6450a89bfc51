package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that clears and reloads the stations of a {@link StationListFragment} when a favorite is removed
 */
class FavoriteRemovedReceiver2 extends BroadcastReceiver {

    final StationListFragment fragment;


    FavoriteRemovedReceiver2(final StationListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.kkbox.remove_favorite":
                // Clearing first matters because getResultCode merges new pages into any stored
                // data. Without this, the reload would be added to the old stations.
                fragment.setStationData(null);
                fragment.reloadListView();
                break;
        }
    }
}
