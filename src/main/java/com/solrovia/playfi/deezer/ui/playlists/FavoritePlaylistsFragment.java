/*
 * Lists the user's favorite playlists. Any requested page returns the full favorite list. refresh
 * reloads the list only when the session's entry for this fragment is removed, and clears the
 * cached data first so the reload fetches again. A FavoritePlaylistsReceiver is registered for the
 * favorite-playlist update action while the view exists and unregistered in onDestroyView.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.Refreshable;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;

public class FavoritePlaylistsFragment extends PlaylistListFragment implements Refreshable {

    /**
     * Null until createContentView runs, which is why onDestroyView checks it.
     */
    private BroadcastReceiver favoriteReceiver;

    @Override
    public void onDestroyView() {
        // Guards the case where the view was destroyed before createContentView registered
        // anything.
        if (favoriteReceiver != null) {
            getBroadcastManager().unregisterReceiver(favoriteReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Reloads only when the session reports that an entry for this fragment was removed;
        // otherwise the list is left as is.
        if (DeezerSingleton.getInstance().getSession().remove("FavoritePlaylistsFragment")) {
            // Clearing the cached data forces reloadListView to fetch again instead of
            // redisplaying the old set.
            playlistData = null;
            reloadListView();
        }
    }

    @Override
    protected PlaylistDataSet fetchPage(final int page) throws DeezerException {
        // The page number is ignored; each call returns the complete favorite list.
        return deezerService.getFavoritePlaylists();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Playlists);
    }

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        // Create and register the favorite playlists receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_playlist");
        favoriteReceiver = new FavoritePlaylistsReceiver(this);
        // Registered after the base view is built and unregistered in onDestroyView.
        getBroadcastManager().registerReceiver(favoriteReceiver, filter);

        return view;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.my_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.my_playlists_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerMyPlaylistsFragment";
    }
}
