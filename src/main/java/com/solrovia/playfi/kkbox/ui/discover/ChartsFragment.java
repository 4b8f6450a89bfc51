/*
 * Lists chart playlists in a playlist list with the charts type. One unpaged manager call fetches
 * them all, under a title taken from resources.
 */
package com.solrovia.playfi.kkbox.ui.discover;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

/**
 * Fragment to display list of charts.
 */

public class ChartsFragment extends PlaylistListFragment {

    /**
     * The offset and limit are not passed on, so each call returns the complete set from
     * getAllPlaylists.
     */
    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return kkboxManager.getAllPlaylists();
    }

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_CHARTS;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Charts);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    /**
     * The first name marks a failed chart load and the second a successful one.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.charts_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.charts_pass";
    }

    @Override
    public String getLogTag() {
        return "ChartsFragment";
    }

}
