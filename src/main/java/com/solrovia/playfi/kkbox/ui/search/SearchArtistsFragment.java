/*
 * Lists all artist results for a search query, starting from the artist set that the predictive
 * results screen passes in its arguments. The base artist list calls loadArtists with limit and
 * offset: the first page comes from the arguments with no request, and later pages run an
 * artist-only search for the same query. The query is also the action bar title.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsArtistListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class SearchArtistsFragment extends AbsArtistListFragment {

    private String searchQuery;
    private ArtistDataSet artistDataSet;

    @Override
    protected ArtistDataSet loadArtists(int limit, int offset) throws KKBoxException {
        // Offset 0 returns the passed-in set unchanged, which is null if the arguments lacked
        // ResultSet.
        if (offset == 0) {
            return artistDataSet;
        } else {
            int[] type = new int[1];
            type[0] = PlayfiAppCredentials.SearchType.ARTIST.ordinal();
            return kkboxManager.search(searchQuery, type, limit, offset).getArtistDataSet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, both the query and the seed set stay null.
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.kkbox.extra.search_query");
            artistDataSet = (ArtistDataSet) arguments.getSerializable("ResultSet");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return searchQuery;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_artists_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_artists_success";
    }

    @Override
    public String getLogTag() {
        return "SearchArtistsFragment";
    }

}
