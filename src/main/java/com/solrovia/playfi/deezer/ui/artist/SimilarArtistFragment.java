/*
 * Lists artists similar to one artist by reusing ArtistListFragment. The id and name come from the
 * fragment arguments; the id drives each page fetch and the name fills the title.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.ArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

/**
 * Fragment to fetch and display a list of the artists similar to an artist.
 */
public class SimilarArtistFragment extends ArtistListFragment {

    /**
     * Holds this fragment's own copy of the name, read from the arguments in onCreate.
     */
    private String artistName;
    private long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.os.Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, artistId stays 0 and artistName stays null; a missing extra gives
            // 0 or null in the same way.
            artistId = bundle.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0L);

            artistName = bundle.getString("com.solrovia.playfi.deezer.extra.artist_name");
        }
    }

    @Override
    public String getLogTag() {
        return "DeezerSimilarArtistFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.similar_artist_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.similar_artist_load_success";
    }

    @Override
    protected ArtistDataSet fetchArtists(int pageNumber) {
        // Each page number is sent with the stored id, so page 2 for artist 42 becomes
        // getSimilarArtists(42, 2).
        return deezerManager.getSimilarArtists(artistId, pageNumber);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The name is inserted into the Artists_Similar_To string, and String.format prints a null
        // name as the text "null".
        return String.format(getString(R.string.Artists_Similar_To), artistName);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }
}
