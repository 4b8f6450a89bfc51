/*
 * Track tab of the search results: a BaseTrackListFragment set up as a search source. It puts the
 * query from its arguments into the request parameter object the base class creates, and supplies
 * fixed container id and type strings, an empty title, broadcast action names and a
 * no-matching-tracks empty message.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.deezer.ui.content.RequestParameter;
import com.solrovia.playfi.sdk.player.ContentType2;

public class SearchTrackResultsFragment extends BaseTrackListFragment {

    /**
     * Set in onCreate. It stays null without arguments and is then sent as a null parameter.
     */
    private String query;

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.SEARCH;
    }

    @NonNull
    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected Object createRequestParameter() {

        // The cast relies on the base class returning a RequestParameter. The query is attached
        // each time a request object is built.
        RequestParameter rp = (RequestParameter) super.createRequestParameter();
        rp.setParameter(query);

        return rp;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_SEARCH_TRACK;
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.search_tracks_load_failed";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.search_tracks_load_success";
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "DeezerSearchTrackResultsFragment";
    }

    @Override
    protected String getContainerId() {
        return "SearchTracks_Deezer";
    }

    @Override
    protected String getContainerTitle() {
        // The container title is always the empty string.
        return "";
    }

    @Override
    protected String getContainerType() {
        return "Searched Tracks";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Matching_Tracks;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }
}
