/*
 * Lists one artist's tracks page by page. onCreate reads the id, name and image URL from the
 * arguments, and getTaskParams puts the id into the task parameters. loadTracks casts the
 * parameters it receives back to a long id and asks TidalManager for that page of tracks, with
 * AbsTracksFragment.AsyncLoaderTask as the loader. The remaining overrides feed the action bar,
 * menu and container details from the same three fields.
 */
package com.solrovia.playfi.tidal.ui.artist;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.TracksSearchMenuFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;
import com.solrovia.playfi.widget.SelectionListener;

/**
 * Tracks menu screen within Tidal artist detail screen
 */
public class ArtistTracksFragment extends TracksSearchMenuFragment {

    private long artistId;
    private String artistName;
    private String artistImageUrl;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle arguments = getArguments();
        // Without arguments the id stays 0 and the name and URL stay null.
        if (arguments != null) {
            artistId = arguments.getLong("com.solrovia.playfi.tidal.extra.artist_id");
            artistName = arguments.getString("com.solrovia.playfi.tidal.extra.artist_name");
            artistImageUrl = arguments.getString("com.solrovia.playfi.tidal.extra.artist_image_url");
        }
    }

    @Override
    public TrackResultSet loadTracks(TidalManager tidalManager, int limit, int offset, Object params) throws TidalException {
        // The cast unboxes params as the artist id; a value of any other type throws
        // ClassCastException.
        return tidalManager.getArtistTracks((long) params, limit, offset);
    }

    @Override
    protected String isSessionActive() {
        // Despite the method name, this returns the artist id as a string, for example 42 becomes
        // "42".
        return String.valueOf(artistId);
    }

    @Override
    protected String getContainerImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getContainerName() {
        return artistName;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.artist_tracks_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.artist_tracks_success";
    }

    @Override
    protected ContentType2 getContentState(){
        return ContentType2.ARTIST;
    }

    @Override
    public String getLogTag() {
        return "TidalArtistsTracksFragment";
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AbsTracksFragment.AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskParams() {
        TidalParameter params = (TidalParameter) super.getTaskParams();
        // Only the artist id is set as the parameter, which is the value loadTracks expects.
        params.setParameter(artistId);
        return params;
    }
}
