/*
 * Shows chart tracks by supplying BaseTrackListFragment with the charts content type and section,
 * the fail and success broadcast actions, a log tag, and the container id, type and title. It also
 * supplies the menu resources.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType2;

/**
 * <pre>
 * 	Display the Deezer chart tracks.
 * </pre>
 */
public class ChartTracksFragment extends BaseTrackListFragment {

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.CHARTS;
    }

    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.CHARTS;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.charts_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.charts_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerChartTracksFragment";
    }

    @Override
    protected String getContainerId() {
        return "ChartsTracks_Deezer";
    }

    @Override
    protected String getContainerTitle() {
        // The container title is always the empty string.
        return "";
    }

    @Override
    protected String getContainerType() {
        return "Chart Tracks";
    }

    @Override
    protected int getTrackMenuResId() {
        // getTrackMenuResId and getMenuResId both return this same menu resource.
        return R.menu.deezer_track_menu;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }

}
