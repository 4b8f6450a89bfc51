/*
 * Shows the user's collected songs through the shared KKBox track list. It adjusts the base
 * parameter object and picks the SONG provider type, empty text, broadcast actions and title.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.BaseKkboxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListParameter;
import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;

public class CollectedSongsFragment extends BaseKkboxTrackListFragment {

    @Override
    protected Object getParameter() {
        // Reuses the base class's parameter object, so the cast requires it to be a
        // TrackListParameter. The parameter and the subtitle are set to empty strings, and the
        // title is fixed.
        TrackListParameter parameter = (TrackListParameter) super.getParameter();
        parameter.setParameter("");
        parameter.setTitle("Collected Songs");
        parameter.setSubtitle("");
        return parameter;
    }

    @Override
    protected TracksProviderType getTracksProviderType() {
        return TracksProviderType.SONG;
    }

    @Override
    public int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        // The failure action; the success action is in getSecondActionName.
        return "com.solrovia.playfi.kkbox.collected_songs_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.collected_songs_pass";
    }

    @Override
    public String getLogTag() {
        return "CollectedSongsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "Collected Songs";
    }

}
