/*
 * Shows a paged list of a genre's top artists. The genre id and display name come from the
 * fragment arguments in onCreate. The inherited paging code asks createBackgroundTask for a page
 * by offset and limit, and the returned ArtistsLoadTask fetches that page off the main thread. It
 * reports back by local broadcast: the success action carries the result set and a NoMoreData
 * flag, and the fail action carries the error code.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.SearchableArtistFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 *
 * Displays top artists from a genre.
 */
public class BrowseGenreArtistsFragment extends SearchableArtistFragment {
    /**
     * Both stay null when the fragment has no arguments bundle, so onCreate must have run before a
     * load task reads genreId.
     */
    private String genreId;
    private String genreName;
    @Override
    protected CharSequence getActionBarTitle() {
        return String.format(getResources().getString(R.string.Rhapsody_String_Top_Artists), genreName);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // The task constructor takes limit before offset, the reverse of this method's parameters,
        // so they are passed in that order to land in the matching fields.
        return new ArtistsLoadTask(limit, offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size. onPostExecute tests each page against the same literal 20 to set NoMoreData.
        return 20;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Action broadcast by ArtistsLoadTask for any code other than SUCCESS; getSecondActionName
     * gives the success action.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseGenreArtistsFragment";
    }

    /** A PriorityTask for loading artists. */
    private class ArtistsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int limit;
        private final int offset;
        /**
         * Stays null when getGenreTopArtists throws. It is read only on SUCCESS.
         */
        private RhapsodyArtistResultSet resultSet;

        ArtistsLoadTask(int limit, int offset) {
            super();
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced only when the service throws, so a call that
            // returns normally always reports SUCCESS.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsody.getGenreTopArtists(genreId, offset, limit);
            } catch (RhapsodyException re) {
                errorCode = re.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // NoMoreData is true unless exactly 20 artists came back. A full page of 20 gives
            // false, while 13 artists, zero artists or a null artist array gives true.
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", 20 != (resultSet.getArtists() != null ?
                        resultSet.getArtists().length : 0));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
