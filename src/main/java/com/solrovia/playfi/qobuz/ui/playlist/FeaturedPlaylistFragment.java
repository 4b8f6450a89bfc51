/*
 * Lists editor-picked featured Qobuz playlists, using the shared playlist list fragment for paging
 * and display. The base class calls fetchPlaylists with each page's offset and limit, and this
 * class supplies the title, item menu, broadcast action names and log tag.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment to show the featured list of playlists.
 *
 */
public class FeaturedPlaylistFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        QobuzService qobuzService = QobuzService.getInstance();
        // Requests the editor-picks type with an empty second argument, for the page described by
        // offset and limit.
        return qobuzService.getFeaturedPlaylists(QobuzTypes.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, "", offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Qobuz_Playlists);
    }

    @Override
    protected int getItemLayoutType() {
        return R.menu.qobuz_playlist_menu;
    }

    /**
     * Action names this fragment hands to the base class; the first ends in load_failed and the
     * second in load_success.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.featured_playlist_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.featured_playlist_load_success";
    }

    @Override
    public String getLogTag() {
        return "FeaturedPlaylistFragment";
    }
}
