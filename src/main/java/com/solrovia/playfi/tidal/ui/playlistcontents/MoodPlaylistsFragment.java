/*
 * Supplies the settings that SectionSearchMenuFragment asks for, so that it shows the MOODS
 * explore category. It turns on the up button and the custom action bar, and it names the failure
 * and success actions, the empty-list message and the log tag.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.tidal.ui.search.SectionSearchMenuFragment;

public class MoodPlaylistsFragment extends SectionSearchMenuFragment {

    @Override
    protected ExploreCategory getContentType() {
        return ExploreCategory.MOODS;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * The first action name carries the failure suffix and the second the success suffix. Swapping
     * them would swap which outcome each one reports.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.playlists_main_playlists_fail";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.playlists_main_playlists_success";
    }

    @Override
    public String getLogTag() {
        return "TidalPlaylistsFragment";
    }
}
