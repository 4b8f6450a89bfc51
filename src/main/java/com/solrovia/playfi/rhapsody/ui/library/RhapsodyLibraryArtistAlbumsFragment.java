/*
 * Narrows the library album list to one artist, whose id and name come from the fragment
 * arguments. Loading runs through an inner task that fetches one page of that artist's library
 * albums and reports back by local broadcast. Success sends the second action with the result set
 * and a no-more-data flag, and failure sends the first action with the error code. refresh() is
 * keyed by the artist id, so updates for one artist do not reload another.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * List of one artist's albums in the current user's library.
 */
public class RhapsodyLibraryArtistAlbumsFragment extends RhapsodyLibraryAlbumsFragment {

    /**
     * Both stay null when the fragment has no arguments; artistName is also the action bar title.
     */
    private String artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            artistId = arguments.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = arguments.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new ArtistAlbumsTask(offset, limit);
    }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryArtistAlbumsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    public void refresh() {
        RhapsodySingleton singleton = RhapsodySingleton.getInstance();
        // Same update key as the full album list, but scoped with artistId.
        if (singleton.getListingManager().consumeUpdate("MyMusicAlbumsFragment", artistId)) {
            setResultSet((RhapsodyAlbumResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_album_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_album_success";
    }

    /**
     * Holds its own offset and limit; the fetched set is kept in a field between doInBackground
     * and onPostExecute.
     */
    private class ArtistAlbumsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        private RhapsodyAlbumResultSet albumResultSet;

        ArtistAlbumsTask(int offset, int limit) {
            super();
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void ... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                albumResultSet = rhapsody.getLibraryAlbumsByArtist(offset, limit, artistId);
            } catch (RhapsodyException e) {
                // On failure albumResultSet stays null and only the error code is passed on.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", albumResultSet);

                RhapsodyAlbum[] albums = albumResultSet.getAlbums();
                // NoMoreData is true whenever the page does not hold exactly 20 albums, compared
                // against the fixed value 20: 20 albums give false, 7 give true, and a null album
                // array counts as 0 and gives true.
                intent.putExtra("NoMoreData", (20 != (albums != null ? albums.length : 0)));

                LocalBroadcastManager localBroadcastManager = getBroadcastManager();
                localBroadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                // The failure broadcast carries only the error code extra; no result set is
                // attached.
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);

                LocalBroadcastManager localBroadcastManager = getBroadcastManager();
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }
}
