/*
 * Lists albums fetched in ascending name order, one page at a time through loadAlbums.
 * createContentView registers a receiver for a local broadcast action, onRefresh sends that same
 * action, and onDestroyView unregisters the receiver, so registration follows the life of each
 * content view. refresh reloads only when the session manager answers true for this screen's key.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.AlbumSortField;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnRefreshListener;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

public class MyMusicAlbumsFragment extends AbsAlbumsFragment implements Refreshable, OnRefreshListener {

    /**
     * Sent by onRefresh and matched by the receiver's filter in createContentView, so both ends
     * change together if this value changes.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_album_removed";
    private BroadcastReceiver removedReceiver;

    @Override
    protected OnRefreshListener getArtistMenuActions() {
        // Returns this fragment, so the listener the base class takes from here is onRefresh
        // below.
        return this;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.favorite_albums_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.favorite_albums_success";
    }

    @Override
    public String getLogTag() {
        return "TidalMyMusicAlbumsFragment";
    }

    @Override
    public void onRefresh() {
        Intent removedIntent = new Intent();
        removedIntent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(removedIntent);
    }

    @Override
    public void onDestroyView() {
        // Relies on createContentView having run first, because the receiver field is assigned
        // only there.
        getBroadcastManager().unregisterReceiver(this.removedReceiver);
        super.onDestroyView();
    }

    @Override
    protected AlbumResultSet loadAlbums(int offset, int limit) throws TidalException {
        // The service call takes limit before offset, the reverse of this method's own parameter
        // order.
        return service.fetchSorted(SortOrder.ASC, AlbumSortField.NAME, SortDirection.ALL, limit, offset);
    }

    @Override
    public void refresh() {
        // Nothing reloads unless removeIfContains returns true for this screen's key with a null
        // value.
        if (TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicAlbumsFragment", null)) {
            // Dropping the held result set before loadData keeps the new load from building on the
            // old pages.
            setResultSet((AlbumResultSet) null);
            loadData();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(removedAction);
        this.removedReceiver = new AlbumsReceiver(this);
        getBroadcastManager().registerReceiver(this.removedReceiver, intentFilter);
        return view;
    }
}
