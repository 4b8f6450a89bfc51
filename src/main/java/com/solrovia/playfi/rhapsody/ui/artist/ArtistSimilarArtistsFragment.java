/*
 * Lists artists similar to one artist, using SearchableArtistFragment's list and broadcast flow
 * with its own load task. createBackgroundTask returns a SimilarArtistsLoadTask. Its
 * doInBackground fetches the similar-artist groups for the artistId set in onCreate and merges
 * them into one RhapsodyArtistResultSet. Its onPostExecute then broadcasts either that set under
 * the success action or the error code under the fail action. The result set is held in a task
 * field: the background step writes it and the completion step reads it.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.SearchableArtistFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySimilarArtist;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

public class ArtistSimilarArtistsFragment extends SearchableArtistFragment {

    private String artistId;
    private String artistName;

    @Override
    public String getLogTag() {
        return "RhapsodySimilarArtistsFragment";
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected int getHeaderTitleRes() {
        return R.string.Rhapsody_Similar_Artists;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected String getFirstActionName() {
        // onPostExecute sends its broadcasts under these two names, so any receiver registered for
        // them gets this fragment's results.
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_success";
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Each load builds a new task that carries only the offset, which is copied onto the
        // merged result set.
        return new SimilarArtistsLoadTask(offset);
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * The task's result is an error code. SUCCESS also covers a null response from
     * getSimilarArtist; resultSet then stays null and the success broadcast carries a null
     * ResultSet.
     */
    private class SimilarArtistsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private RhapsodyArtistResultSet resultSet;

        private final int offset;

        SimilarArtistsLoadTask(final int offset) {
            this.offset = offset;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(final Void... params) {

            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {
                // Only RhapsodyException is caught, and its error enum becomes the result; any
                // other exception is not handled here.
                RhapsodySimilarArtist artistsResultSet = rhapsody.getSimilarArtist(artistId);

                if (artistsResultSet != null) {
                    // Contemporaries, followers, influencers and related artists are merged into one list
                    RhapsodyArtist[] primary = (RhapsodyArtist[]) org.apache.commons.lang3.ArrayUtils.addAll(artistsResultSet.getContemporaries(), artistsResultSet.getFollowers());
                    RhapsodyArtist[] secondary = (RhapsodyArtist[]) org.apache.commons.lang3.ArrayUtils.addAll(artistsResultSet.getInfluencers(), artistsResultSet.getRelated());
                    RhapsodyArtistResultSet artistResultSet = new RhapsodyArtistResultSet();
                    // ArrayUtils.addAll returns a new array with the first argument's elements
                    // before the second's, and copies the non-null side when the other is null.
                    // Groups of 2, 0, 3 and 1 artists therefore give 6 entries, in the order
                    // contemporaries, followers, influencers, related.
                    artistResultSet.setArtists((RhapsodyArtist[]) org.apache.commons.lang3.ArrayUtils.addAll(primary, secondary));
                    artistResultSet.setOffset(offset);
                    resultSet = artistResultSet;
                }
            } catch (RhapsodyException e) {
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode errorCode) {
            // Receives the code returned by doInBackground. Anything other than SUCCESS goes out
            // through the fail action, with the code as an extra.
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyArtist[] artists = resultSet != null ? resultSet.getArtists() : null;
                // The request takes no offset and returns every similar artist at once, so
                // NoMoreData is always true, whatever the number of artists.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }
}
