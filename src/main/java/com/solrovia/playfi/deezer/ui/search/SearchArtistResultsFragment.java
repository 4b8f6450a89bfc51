/*
 * Artist tab of the search results: an ArtistListFragment whose pages come from
 * DeezerFacade.searchArtists for the query in the arguments. It adds its own broadcast action
 * names and a no-matching-artists empty message.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.ArtistListFragment;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

public class SearchArtistResultsFragment extends ArtistListFragment {

    /**
     * Set once in onCreate. It stays null when the fragment has no arguments.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }

    }

    @Override
    protected ArtistDataSet fetchArtists(int offset) {
        // Each call passes the base class offset with the same query, so every page continues the
        // same search.
        return DeezerFacade.getInstance().searchArtists(query, offset);
    }
    
    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.search_artists_load_failed";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.search_artists_load_success";
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "DeezerSearchArtistResultsFragment";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Matching_Artists;
    }
}
