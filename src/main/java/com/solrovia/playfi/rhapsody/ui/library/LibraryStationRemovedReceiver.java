package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;

/**
 * Reloads the library stations list when a station is removed from the library.
 */
class LibraryStationRemovedReceiver extends BroadcastReceiver {

    final StationsFragment fragment;

    LibraryStationRemovedReceiver(StationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the library_station_removed action triggers the reload.
        if ("com.solrovia.playfi.rhapsody.library_station_removed".equals(intent.getAction())) {
            Logger.debug(fragment.logTag, "onLibraryStationRemoved about to call reloadListView()");
            // Clearing the held stations first makes the list reload from the first page.
            fragment.setResultSet(null);
            fragment.reloadListView();
        }
    }

}
