package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

public class SearchPlaylistsFragment extends PlaylistListFragment {

    /**
     * Read from the arguments in onCreate. It stays null when no arguments or no query key were
     * given.
     */
    private String searchQuery;

    /**
     * {@inheritDoc}
     */
    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {

        // Offset and limit page through playlists that match searchQuery.
        return qobuzService.getPlaylistDataSet(searchQuery, offset, limit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getArguments() != null){

            searchQuery = getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    /**
     * Helper method to get the title for this screen
     *
     * @return The title CharSequence.
     */
    @Override
    protected CharSequence getActionBarTitle() {

        // Shows the query in quotes, so jazz gives "jazz". A null query shows as "null" in quotes.
        return "\"" + searchQuery + "\"";
    }

    /**
     * Helper method to get the menu for this list item.
     *
     * @return The menu Resource ID for the playlist items.
     */
    @Override
    protected int getItemLayoutType(){

        return R.menu.qobuz_playlist_menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {

        return "com.solrovia.playfi.qobuz.ui.search.playlist_failure";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {

        return "com.solrovia.playfi.qobuz.ui.search.playlist_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {

        return "SearchPlaylistsFragment";
    }
}
