/*
 * Lists the tracks that match a search query. The query is read from the fragment arguments and
 * also shown, quoted, as the action bar title. fetchTracks ignores its parameter argument and
 * always searches with the stored query. The class marks itself as a search source with no service
 * content type and uses the track item menu.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

public class SearchTracksFragment extends AbsTracksFragment {

    private String searchQuery;

    @Override
    protected AbsTracksFragment.SourceType getSourceType() {
        return AbsTracksFragment.SourceType.SEARCH;
    }

    /**{@inheritDoc}*/
    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getServiceContentType() {
        return com.solrovia.playfi.sdk.player.ContentType2.NO_CONTENT;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public TrackDataSet fetchTracks(QobuzService session, int offset, int limit, Object parameter) throws QobuzException {
        // The query comes from the field rather than the parameter. It is null when the fragment
        // was created without arguments.
        return  session.getTrackDataSet(searchQuery, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query is read only from the arguments, after the superclass's onCreate; it is not
        // saved or restored with instance state.
        final Bundle args = getArguments();
        if(args != null){
            searchQuery = args.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "\"" + searchQuery + "\"";
    }

    /**{@inheritDoc}*/
    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**{@inheritDoc}*/
    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    /**{@inheritDoc}*/
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.tracks_failure";
    }

    /**{@inheritDoc}*/
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.tracks_success";
    }

    /**{@inheritDoc}*/
    @Override
    public String getLogTag() {
        return "SearchTracksFragment";
    }
}
