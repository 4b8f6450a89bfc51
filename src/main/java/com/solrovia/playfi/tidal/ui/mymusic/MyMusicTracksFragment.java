/*
 * Lists tracks fetched in ascending name order, marked with the favorite content state and shown
 * under a title read in onAttach. createContentView registers a receiver for a local broadcast
 * action and onDestroyView unregisters it. onSelectAll sends that same action, and
 * onClearSelection does nothing. refresh reloads only when the session manager answers true for
 * this screen's key.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnSelectionListener;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

public class MyMusicTracksFragment extends AbsTracksFragment implements Refreshable, OnSelectionListener {

    /**
     * Set in onAttach and returned by getContainerName, so it is null until the fragment is
     * attached.
     */
    private String title;
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_track_removed";
    private BroadcastReceiver removedReceiver;

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.my_music_tracks_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.my_music_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "TidalMyMusicTracksFragment";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Favorite_Tracks_Found;
    }

    @Override
    public OnSelectionListener getTrackMenuActions() {
        // Returns this fragment, so the selection callbacks the base class fires arrive at the two
        // methods below.
        return this;
    }

    @Override
    protected ContentType2 getContentState() {
        return ContentType2.FAVORITE;
    }

    @Override
    protected String getContainerName() {
        return title;
    }

    @Override
    public void onClearSelection() {
    }

    @Override
    public void onSelectAll() {
        // Sends the action this fragment's own receiver listens for, as registered in
        // createContentView.
        Intent removedIntent = new Intent();
        removedIntent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(removedIntent);
    }

    @Override
    public void onDestroyView() {
        // The receiver field is set only in createContentView, so this depends on that having run.
        getBroadcastManager().unregisterReceiver(this.removedReceiver);
        super.onDestroyView();
    }

    @Override
    public TrackResultSet loadTracks(TidalManager tidalManager, int limit, int offset, Object object) throws TidalException {
        // The object argument is not used; results depend only on limit and offset.
        TrackResultSet trackResultSet = tidalManager.fetchSorted(SortOrder.ASC, TrackSortField.NAME, SortDirection.ALL, limit, offset);
        return trackResultSet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The string is read here, once a context is available, because getString needs the
        // fragment to be attached.
        title = getString(R.string.Favorite_Tracks);
    }

    @Override
    public void refresh() {
        if (TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicTracksFragment", null)) {
            // Clearing the result set before loadData keeps the reload from adding to stale pages.
            setResultSet((TrackResultSet) null);
            loadData();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(removedAction);
        removedReceiver = new TracksReceiver(this);
        getBroadcastManager().registerReceiver(removedReceiver, intentFilter);
        return view;
    }
}
