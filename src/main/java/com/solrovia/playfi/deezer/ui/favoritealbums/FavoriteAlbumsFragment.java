/*
 * Lists the user's favorite albums and keeps that list current when favorites change elsewhere.
 * Pages come from deezerManager.getAlbumDataSet, and the base list fragment reports them under
 * this class's fail and success actions. A session key named "FavoriteAlbumsFragment" acts as a
 * stale flag: DeezerActions sets it after a successful favorite change, and both refresh and
 * FavoriteAlbumsReceiver clear it, drop the cached albums and reload. The receiver is registered
 * in createContentView and unregistered in onDestroyView.
 */
package com.solrovia.playfi.deezer.ui.favoritealbums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.Refreshable;
import com.solrovia.playfi.deezer.ui.SelectedKeys;
import com.solrovia.playfi.deezer.ui.content.AlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;

public class FavoriteAlbumsFragment extends AlbumListFragment implements Refreshable {

    // Receiver
    private BroadcastReceiver favoritesReceiver = null;

    @Override
    public void refresh() {
        SelectedKeys hashMap = DeezerSingleton.getInstance().getSession();

        // Reloads only when the stale key was present; remove consumes it, so a second refresh
        // with no new change in between does nothing.
        if(hashMap.remove("FavoriteAlbumsFragment")) {
            ((DeezerResultsViewModel) viewModel).albums = null;
            reloadListView();
        }
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset) throws DeezerException {
        return deezerManager.getAlbumDataSet(offset);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Favorite_Albums);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.ui.myalbums.albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.ui.myalbums.albums_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerFavoriteAlbumsFragment";
    }

    @Override
    protected boolean isAlbumFavorite() {
        return true;
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View root = super.createContentView(context, container, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_albums");

        favoritesReceiver = new FavoriteAlbumsReceiver(this);

        // The receiver listens only for the update_favorite_albums action and holds this fragment,
        // so it has to be unregistered before the view goes away.
        getBroadcastManager().registerReceiver(favoritesReceiver, filter);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps the receiver from reloading a list whose view is being
        // torn down.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
        super.onDestroyView();
    }
}
