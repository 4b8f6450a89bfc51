/*
 * Lists new-hit playlists with one unpaged manager call and tags them with the new-hits playlist
 * type. The title and empty-list message come from resources.
 */
package com.solrovia.playfi.kkbox.ui.discover;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;

/**
 * Fragment to display list of new hits.
 */

public class NewHitsFragment extends PlaylistListFragment {

    /**
     * The offset and limit are ignored, so every call returns what getPlaylists returns as a
     * whole.
     */
    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return kkboxManager.getPlaylists();
    }

    /**
     * This sets the track list type to the new-hits playlist type; unlike the other playlist lists
     * here, it does not override getPlaylistType.
     */
    @Override
    protected PlayfiAppCredentials.PlaylistType getTrackListType() {
        return PlayfiAppCredentials.PlaylistType.NEW_HITS_PLAYLIST;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.New_Hits);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    /**
     * The first name marks a failed load and the second a successful one.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.new_hits_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.new_hits_pass";
    }

    @Override
    public String getLogTag() {
        return "NewHitsFragment";
    }

}
