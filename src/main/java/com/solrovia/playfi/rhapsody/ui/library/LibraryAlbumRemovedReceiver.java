package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;

/**
 * Reloads the library albums list when an album is removed from the library.
 */
class LibraryAlbumRemovedReceiver extends BroadcastReceiver {

    final RhapsodyLibraryAlbumsFragment fragment;

    LibraryAlbumRemovedReceiver(RhapsodyLibraryAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the library_albums_removed action triggers the reload.
        if ("com.solrovia.playfi.rhapsody.library_albums_removed".equals(intent.getAction())) {
            Logger.debug(fragment.logTag, "onLibraryAlbumRemoved about to call reloadListView()");
            // Clearing the held albums first makes the list reload from the first page.
            fragment.setResultSet(null);
            fragment.reloadListView();
        }
    }

}
