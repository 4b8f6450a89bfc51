/*
 * Shows either the user's own playlists or their favorite playlists, chosen with a checkable
 * options menu and saved in secure preferences. playlistType holds the shown scope. loadPlaylists,
 * the empty message, the item menu and isUserPlaylist all read it, and so does PlaylistReceiver,
 * which reads the field directly. onCreate adds both scopes to the session manager under this
 * screen's key. refresh and the receiver later reload a scope only when removeIfContains answers
 * true for it. Switching scope clears the list, swaps in a new empty view and loads again.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.SortOrder2;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.TidalTracksScope;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnFavoriteChangedListener;
import com.solrovia.playfi.tidal.ui.widgets.AbsPlaylistFragment;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;

public class MyMusicPlaylistsFragment extends AbsPlaylistFragment implements Refreshable, OnFavoriteChangedListener {

    private final String removedAction = "com.solrovia.playfi.tidal.my_music_playlist_removed";
    private BroadcastReceiver removedReceiver;
    private SecureSharedPreferences settings;
    /**
     * Package-private so PlaylistReceiver can compare it; onCreate sets it from preferences, and
     * the options menu changes it.
     */
    TidalTracksScope playlistType;

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.my_music_playlists_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.my_music_playlists_success";
    }

    @Override
    public String getLogTag() {
        return "TidalMyMusicPlaylistsFragment";
    }

    @Override
    public OnFavoriteChangedListener getPlaylistMenuActions() {
        return this;
    }

    @Override
    public void onFavoriteChanged() {
        // Only the favorites scope broadcasts the removal action; in the own scope a change here
        // sends nothing.
        if (playlistType == TidalTracksScope.FAVORITES) {
            Intent removedIntent = new Intent();
            removedIntent.setAction(removedAction);
            getBroadcastManager().sendBroadcast(removedIntent);
        }
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(removedReceiver);
        super.onDestroyView();
    }

    @Override
    protected int isSessionActive() {
        // Despite its name, this returns a menu resource: the own-playlist item menu in the own
        // scope, otherwise whatever the superclass returns.
        return (playlistType == TidalTracksScope.OWN) ?
                R.menu.tidal_playlist_mymusic_list_item_menu :
                super.isSessionActive();
    }

    @Override
    protected int getEmptyMessageResId() {
        return (playlistType == TidalTracksScope.OWN) ?
                R.string.Tidal_Empty_Playlists_Message :
                R.string.Tidal_No_Favorite_Playlists_Found;
    }

    @Override
    protected boolean isUserPlaylist() {
        return playlistType == TidalTracksScope.OWN;
    }

    @Override
    protected PlaylistResultSet loadPlaylists(int offset, int limit) throws TidalException {
        PlaylistResultSet playlistResultSet = null;
        // A scope other than own or favorites returns null from here. The own call has no
        // SortDirection argument; the favorites call passes SortDirection.ALL.
        if (playlistType == TidalTracksScope.OWN) {
            playlistResultSet = tidalSdk.fetchSorted(SortOrder.ASC, SortOrder2.NAME, limit, offset);
        } else if (playlistType == TidalTracksScope.FAVORITES) {
            playlistResultSet = tidalSdk.fetchSorted(SortOrder.ASC, SortOrder2.NAME, SortDirection.ALL, limit, offset);
        }
        return playlistResultSet;
    }

    @Override
    public void onItemSelected(String name, String uuid, String type) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu holds the own/favorites switch, so this fragment has to ask for one.
        setHasOptionsMenu(true);
        settings = SecureSharedPreferences.getInstance(getActivity());
        // Both scope entries are added only on a fresh start, not when the fragment is restored
        // from saved state.
        if (savedInstanceState == null) {
            TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
            TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.FAVORITES.toString());
        }
        // The saved scope is read back by enum name, with own as the default. A stored string that
        // matches no constant makes valueOf throw IllegalArgumentException.
        playlistType = TidalTracksScope.valueOf(settings.getString2("MyMusicIsOwnPlaylists", TidalTracksScope.OWN.toString()));
    }

    @Override
    public void refresh() {
        // Each scope refreshes only while it is the one shown. Clearing the results makes
        // loading restart at the first page.
        if (TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString())
                && playlistType == TidalTracksScope.OWN) {
            setPlaylistResultSet((PlaylistResultSet) null);
            loadData();
        }

        if (TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicPlaylistsFragment", TidalTracksScope.FAVORITES.toString())
                && playlistType == TidalTracksScope.FAVORITES) {
            setPlaylistResultSet((PlaylistResultSet) null);
            loadData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both items are handled in one branch; each one acts only when the saved scope
            // differs from the item picked.
            case R.id.menu_favorites:
            case R.id.menu_own:
                item.setChecked(true);
                if (item.getItemId() == R.id.menu_own &&
                        !settings.getString2("MyMusicIsOwnPlaylists", TidalTracksScope.OWN.toString()).equals(TidalTracksScope.OWN.toString())) {
                    // The field is set before rebuildView, so the reload and the new empty view
                    // both use the new scope; the preference is written after.
                    playlistType = TidalTracksScope.OWN;
                    rebuildView();
                    settings.putString("MyMusicIsOwnPlaylists", TidalTracksScope.OWN.toString());
                } else if (item.getItemId() == R.id.menu_favorites &&
                        !settings.getString2("MyMusicIsOwnPlaylists", TidalTracksScope.OWN.toString()).equals(TidalTracksScope.FAVORITES.toString())) {
                    playlistType = TidalTracksScope.FAVORITES;
                    rebuildView();
                    settings.putString("MyMusicIsOwnPlaylists", TidalTracksScope.FAVORITES.toString());
                }
                break;
        }

        // The superclass is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        // broadcast messages used to refresh the playlist list after playlist changes, or when a favorite playlist is removed
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.tidal.add_to_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_track_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.playlist_not_found");
        intentFilter.addAction("com.solrovia.playfi.tidal.my_music_playlist_removed");
        removedReceiver = new PlaylistReceiver(this);
        getBroadcastManager().registerReceiver(removedReceiver, intentFilter);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tidal_search_eyeicon_menu, menu);
        // Only the favorites item is checked here; in the own scope, the menu keeps whatever check
        // state it was inflated with.
        if (settings.getString2("MyMusicIsOwnPlaylists", TidalTracksScope.OWN.toString()).equals(TidalTracksScope.FAVORITES.toString()))
            menu.findItem(R.id.menu_favorites).setChecked(true);
    }

    private void rebuildView() {
        // The old items and results are cleared first, so nothing from the previous scope stays on
        // screen while the new scope loads.
        setItems(new ArrayList<ListItem2>());
        setPlaylistResultSet((PlaylistResultSet) null);
        // The empty view is swapped only when both the list and the fragment view exist; loadData
        // runs either way.
        if (getListView() != null && getView() != null) {
            LinearLayout llayout = (LinearLayout) getView().findViewById(R.id.list_view_container);
            // A new empty view is built after playlistType changes, because its message, from
            // getEmptyMessageResId, depends on the scope.
            View emptyView = this.createEmptyView((LayoutInflater) getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            if (llayout != null) {
                // The old empty view is removed before the new one is added, so the container
                // never holds two.
                llayout.removeView(getListView().getEmptyView());
                llayout.addView(emptyView);
                getListView().setEmptyView(emptyView);
            }
        }
        loadData();
    }
}
