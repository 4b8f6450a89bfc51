/*
 * Feeds the shared playlist list screen with collected playlists, which it fetches page by page
 * from kkboxManager. It also provides two separate type values, one for the list and one for the
 * track lists it opens, plus empty text, broadcast actions, log tag and title.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class CollectedPlaylistFragment extends PlaylistListFragment {


    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        // Offset and limit come from the base class and go unchanged to getPlaylistPage.
        return kkboxManager.getPlaylistPage(offset, limit);
    }

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_COLLECTED_PLAYLIST;
    }

    @Override
    protected PlayfiAppCredentials.PlaylistType getTrackListType() {
        // A different enum from getPlaylistType: PlayfiAppCredentials.PlaylistType, which this
        // class reports for track lists.
        return PlayfiAppCredentials.PlaylistType.COLLECTED_PLAYLISTS;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        // The failure action; getSecondActionName gives the matching success action.
        return "com.solrovia.playfi.kkbox.collected_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.collected_playlists_pass";
    }

    @Override
    public String getLogTag() {
        return "CollectedPlaylistFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "Collected Playlists";
    }

}
