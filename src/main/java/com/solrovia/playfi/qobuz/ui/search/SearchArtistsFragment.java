/*
 * Lists Qobuz artists that match a search query through QobuzArtistListBase, with the quoted query
 * as the action bar title and the up button enabled. The query is read from the fragment arguments
 * in onCreate, and loadPage passes it with each offset and limit.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.widgets.QobuzArtistListBase;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment responsible for rendering a list of {@link Artist} objects that match the given search query
 */
public class SearchArtistsFragment extends QobuzArtistListBase {
    /**
     * Set once in onCreate and read by loadPage and getActionBarTitle.
     */
    private String searchQuery;

    @Override
    protected ArtistDataSet loadPage(int offset, int limit) throws QobuzException {
        return session.getArtistDataSet(searchQuery, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            searchQuery = bundle.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // For the query blues the title reads "blues", quotes included.
        return "\"" + searchQuery + "\"";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "SearchArtistsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.artists_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.artists_success";
    }
}
