/*
 * Ties one LibraryTracksFragment to the library-track-removed broadcast. On that action it clears
 * the fragment's track set and reloads its list; any other action is ignored.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;

/**
 * Reloads the library tracks list when a track is removed from the library.
 */
class LibraryTrackRemovedReceiver extends BroadcastReceiver {

    final LibraryTracksFragment fragment;

    LibraryTrackRemovedReceiver(LibraryTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-checks the action even though the registering filter adds only this one, so the
        // receiver ignores anything else it is given.
        if (intent.getAction().equals("com.solrovia.playfi.rhapsody.library_track_removed")) {
            Logger.debug(fragment.logTag, "onLibraryTrackRemoved about to call reloadListView()");
            fragment.setTrackResultSet(null);
            fragment.reloadListView();
        }
    }

}
