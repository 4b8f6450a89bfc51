/*
 * Loads pages of the top artists into the inherited artist list. Each ArtistsLoadTask runs one
 * getTopArtists call for its offset and limit in the background. It then sends a single broadcast:
 * the result set and a NoMoreData flag on the success action, or the error code on the failure
 * action.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import android.content.Intent;

import com.solrovia.playfi.rhapsody.ui.library.ArtistListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * <b>Description:</b> A Fragment for showing the popular artists.
 */

public class TopArtistsFragment extends ArtistListFragment {

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // A new task per request keeps each page's offset, limit and result separate.
        return new ArtistsLoadTask(offset, limit);
    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20; onPostExecute checks the returned count against this same number.
        return 20;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyTopArtistsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.top_artists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.top_artists_success";
    }

    /**
     * Fills resultSet on the background thread; onPostExecute reads it only when the result is
     * SUCCESS.
     */
    private class ArtistsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        private RhapsodyArtistResultSet resultSet;

        /**
         * Fixed at construction, so one task covers one page only.
         */
        private final int offset;

        private final int limit;

        ArtistsLoadTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {

            // Only a RhapsodyException can change this from SUCCESS.
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {

                // Fetch the top artists for the requested offset and limit.
                resultSet = rhapsody.getTopArtists(offset, limit);
            } catch (RhapsodyException error) {
                // On failure the error enum is returned and resultSet stays null.
                result = error.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode result) {

            // Post an intent indicating the artists were loaded (or not) successfully.
            if (result == RhapsodyErrorCode.SUCCESS) {

                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // The whole result set goes in the intent, and the artist array is read again only
                // to size the NoMoreData flag.
                intent.putExtra("ResultSet", resultSet);
                RhapsodyArtist[] artists = resultSet.getArtists();
                // A page of exactly 20 artists leaves NoMoreData false; 15 artists, or a null
                // array counted as 0, set it true.
                intent.putExtra("NoMoreData", 20 != (artists != null ? artists.length : 0));

                getBroadcastManager().sendBroadcast(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The failure intent holds only the error code under the error_code extra.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
