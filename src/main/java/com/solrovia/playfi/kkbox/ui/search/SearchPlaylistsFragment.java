/*
 * Shows KKBox playlist results for a query passed in through the fragment arguments. onCreate
 * reads both the query and an already fetched first result set. fetchPlaylists returns that stored
 * set for offset zero and, for any later offset, calls kkboxManager.search restricted to the
 * playlist search type. The query is also used as the action bar title.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

/**
 * A subclass of PlaylistListFragment to search and display KKBox for playlists resulting from a search query performed by the user.
 */
public class SearchPlaylistsFragment extends PlaylistListFragment {
    private String searchQuery;
    private PlaylistDataSet playlistResults;

    @Override
    protected PlaylistDataSet fetchPlaylists(int requestedLimit, int requestedOffset) throws KKBoxException {
        // Offset zero never issues a search. It returns the set read from the arguments, or null
        // if none was given. For example, offset 20 with limit 20 searches again with those two
        // values.
        if (requestedOffset == 0) {
            return playlistResults; // From the bundle.
        }

        // The playlist search type is sent to search as its enum ordinal inside a one-element
        // array.
        int searchTypes[] = new int[]{PlayfiAppCredentials.SearchType.PLAYLIST.ordinal()};
        return kkboxManager.search(searchQuery, searchTypes, requestedLimit, requestedOffset).getPlaylistDataSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Without arguments, both fields stay null, and offset zero then returns null.
        if (extras != null) {
            searchQuery = extras.getString("com.solrovia.playfi.kkbox.extra.search_query");
            playlistResults = (PlaylistDataSet) extras.getSerializable("ResultSet");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return searchQuery;
    }

    @Override
    protected PlayfiAppCredentials.PlaylistType getTrackListType() {
        return PlayfiAppCredentials.PlaylistType.SEARCHED_PLAYLISTS;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_playlist_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_playlist_success";
    }

    @Override
    public String getLogTag() {
        return "SearchPlaylistsFragment";
    }

}
