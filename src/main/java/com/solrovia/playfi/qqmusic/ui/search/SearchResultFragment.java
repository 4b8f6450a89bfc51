/*
 * Shows the final search results for the query passed in its arguments. It fetches pages through
 * LibraryManager.searchArtists and names its own failure and success broadcast actions.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;

/**
 * {@link AbsTracksFragment}-derived fragment for displaying the final search results.
 *
 */
public class SearchResultFragment extends AbsTracksFragment {

    @Override
    public ArtistSongsResult fetchTracks(final LibraryManager library, int offset, int limit) throws
            QqMusicException {
        // Paging is 1-based: a first request at offset 0 is sent as offset 1. The inherited offset
        // field is also set to 1 so it matches the request.
        if(offset == 0){
            this.offset = 1;
            offset = 1;
            // A missing arguments bundle or query becomes an empty search string. The page size is
            // always AbsTracksFragment.PAGE_SIZE, not the limit argument.
            return library.searchArtists(getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") != null ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") : "", 1, offset, AbsTracksFragment.PAGE_SIZE);
        } else {
            return library.searchArtists(getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") != null ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") : "", 1, offset, AbsTracksFragment.PAGE_SIZE);
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.final_search_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.final_search_success";
    }

    @Override
    public String getLogTag() {
        return "QQMusicSearchResultFragment";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Results_Found;
    }
}
