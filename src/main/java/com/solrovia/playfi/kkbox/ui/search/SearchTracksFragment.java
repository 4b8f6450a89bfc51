/*
 * Shows KKBox track results for a query passed in through the fragment arguments. onCreate reads
 * the query and a preloaded TrackDataSet. getParameter adds both to the base class's
 * TrackListParameter, and the fragment reports SEARCH as its track provider type.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.BaseKkboxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListParameter;
import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

/**
 * A subclass of KKBoxTrackListFragment to search and display KKBox for Tracks resulting from a search query performed by the user.
 */
public class SearchTracksFragment extends BaseKkboxTrackListFragment {
    private String searchQuery;
    private TrackDataSet trackResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            searchQuery = extras.getString("com.solrovia.playfi.kkbox.extra.search_query");
            trackResults = (TrackDataSet) extras.getSerializable("ResultSet");
        }
    }

    @Override
    protected Object getParameter() {
        // The parameter from super is cast to TrackListParameter, then given the query and the
        // preloaded set. Both are null if onCreate found no arguments.
        TrackListParameter trackListParameter = (TrackListParameter) super.getParameter();
        trackListParameter.setParameter(searchQuery);
        trackListParameter.setTrackDataSet(trackResults);
        return trackListParameter;
    }

    @Override
    protected TracksProviderType getTracksProviderType() {
        return TracksProviderType.SEARCH;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return searchQuery;
    }

    @Override
    public int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_tracks_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "SearchTracksFragment";
    }
}
