/*
 * Lists artists fetched in ascending name order, one page at a time through fetchArtists, with an
 * empty-list message for when none come back. createContentView registers a receiver for a local
 * broadcast action and onDestroyView unregisters it. onRetry sends that same action. refresh
 * reloads only when the session manager answers true for this screen's key.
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
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.ArtistSortField;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnRetryListener;
import com.solrovia.playfi.tidal.ui.widgets.ArtistSearchWidget;

public class MyMusicArtistsFragment extends ArtistSearchWidget implements Refreshable, OnRetryListener {

    /**
     * Used both as the action onRetry sends and as the only action in the receiver's filter.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_artist_removed";
    private BroadcastReceiver removedReceiver;

    @Override
    protected OnRetryListener getAlbumMenuActions() {
        // Returns this fragment, so the retry listener the base class takes from here is onRetry
        // below.
        return this;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public MyMusicArtistsFragment() {
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.my_music_artist_fail";
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.Tidal_No_Favorite_Artists_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.my_music_artist_success";
    }

    @Override
    public String getLogTag() {
        return "TidalMyMusicArtistsFragment";
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(this.removedReceiver);
        // The receiver is unregistered before the superclass tears the view down; the field is set
        // only in createContentView.
        super.onDestroyView();
    }

    @Override
    public void onRetry() {
        Intent removedIntent = new Intent();
        removedIntent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(removedIntent);
    }

    @Override
    protected ArtistResultSet fetchArtists(int limit, int offset) throws TidalException {
        // Limit and offset are passed in the same order this method receives them.
        return tidalManager.fetchSorted(SortOrder.ASC, ArtistSortField.NAME, SortDirection.ALL, limit, offset);
    }

    @Override
    public void refresh() {
        // Reloads only when removeIfContains returns true for this screen's key with a null value.
        // Clearing the result set first keeps the load from adding to stale pages.
        if (TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicArtistsFragment", null)) {
            setResultSet((ArtistResultSet) null);
            loadData();
        }

    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(removedAction);
        this.removedReceiver = new ArtistsReceiver(this);
        getBroadcastManager().registerReceiver(this.removedReceiver, intentFilter);
        return view;
    }
}
