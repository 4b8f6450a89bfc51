/*
 * A broadcast receiver bound to one AlbumContentsFragment. When the library-track-removed action
 * arrives, it logs, nulls the fragment's track result set and reloads its list.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Reloads the album's track list when a track is removed from the library.
 */
class LibraryTrackRemovedReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; the receiver calls into this fragment on every matching
     * broadcast.
     */
    final AlbumContentsFragment fragment;

    LibraryTrackRemovedReceiver(AlbumContentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The fragment registers for this same action; an intent with a null action would throw on
        // this call.
        if (action.equals("com.solrovia.playfi.rhapsody.library_track_removed")) {
            Logger.debug(fragment.logTag, "onLibraryTrackRemoved about to call reloadListView()");
            fragment.setTrackResultSet((RhapsodyTrackResultSet) null);
            fragment.reloadListView();
        }
    }
}
