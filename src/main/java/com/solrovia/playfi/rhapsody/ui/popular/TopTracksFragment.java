/*
 * Sets up the inherited track list to show popular tracks. It supplies TOP as the library
 * category, popularTracks as the filter value, the localized Top Tracks string as the group value,
 * and its own success and failure action names. Loading is left to RhapsodyTrackListFragment.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;

/**
 * A Fragment for showing the popular tracks.
 */

public class TopTracksFragment extends RhapsodyTrackListFragment {

    @Override
    protected String getGroupValue() {
        // Unlike the tab title in PopularFragment, this string is used without upper-casing.
        return getString(R.string.Top_Tracks);
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.TOP;
    }

    /***
     * Filter value that selects the popular tracks.
     *
     * @return Filter value that selects the popular tracks.
     */
    @Override
    protected String getFilterValue() {
        return "popularTracks";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.top_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.top_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyTopTracksFragment";
    }
}
