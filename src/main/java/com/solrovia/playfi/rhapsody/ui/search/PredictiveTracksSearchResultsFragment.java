/*
 * Shows the track results for a search query as one page of a track list. The query comes from the
 * arguments in onCreate or from search(), and buildListParams adds it to the base list parameters
 * for each load. While this page's menu is visible, it registers for player status on the current
 * zone and rescans its rows for the now-playing track. When the menu is hidden, it unregisters
 * from that zone.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.Parameter;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

public class PredictiveTracksSearchResultsFragment extends RhapsodyTrackListFragment implements SearchListener {
    /**
     * Query used for loads; stays null when the fragment has no arguments.
     */
    private String searchQuery;

    /* =========== External =========== */
    @Override
    public void search(String query) {
        // An empty query does nothing; a null query throws.
        if (query.length() > 0) {
            cancelBackgroundTasks();
            // The query must be set before reloadListView, because buildListParams reads it for the
            // new load.
            this.searchQuery = query;
            // The held track results are dropped so the reload starts without the previous query's
            // tracks.
            setTrackResultSet((RhapsodyTrackResultSet) null);
            reloadListView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + visible);
        super.setMenuVisibility(visible);
        // playerListening always follows visibility, even when the service or manager is missing
        // and no registration happens.
        playerListening = visible;
        if (playerService != null && playerManager != null) {
            if (playerListening) {
                // The visible rows are rescanned for the now playing track before listening starts.
                refresh(false);
                // The zone is stored so that removal later uses the same zone that was registered,
                // even if the current zone has since changed.
                listenerZone = playerManager.getCurrentZone();
                playerService.addStatusListener(this, listenerZone);
            } else {
                playerService.removeStatusListener(this, listenerZone);
            }
        }
    }

    /* =========== Internal =========== */
    @Override
    protected Object buildListParams() {
        // Assumes the base class returns a Parameter; any other type would throw
        // ClassCastException here.
        Parameter params = (Parameter)super.buildListParams();
        params.setParameter((Object) searchQuery);
        return params;
    }

    /* =========== Layout =========== */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) rootView).setText(R.string.No_Search_Results_Found);
        return rootView;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        // Marks this list as search content rather than as a library category.
        return RhapsodyContentType.SEARCH;
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.layout.rhapsody_list_search_progress;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_tracks_search_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.predictive_tracks_search_result_success";
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /* =========== Constants =========== */
    private static final String LOG_TAG = "RhapsodyPredictiveTracksSearchResultsFragment";
}
