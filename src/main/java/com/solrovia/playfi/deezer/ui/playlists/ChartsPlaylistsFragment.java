/*
 * Fills each playlist page from deezerService.getUserPlaylists, passing on the value that
 * PlaylistPageTask was given, and names its own fail and success broadcast actions and log tag.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;

public class ChartsPlaylistsFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPage(int limit) {
        return deezerService.getUserPlaylists(limit);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.charts_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.charts_playlists_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerChartsPlaylistsFragment";
    }
}
