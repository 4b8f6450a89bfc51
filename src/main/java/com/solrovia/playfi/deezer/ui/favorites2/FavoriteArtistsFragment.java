/*
 * Shows the user's favorite artists as a paged artist list. Each page is fetched from the Deezer
 * manager at the given offset, and the list reports its entries as favorites. While the content
 * view exists, a FavoriteArtistsReceiver on the local broadcast manager clears the cached artists
 * and reloads the list when the update action arrives. The receiver is registered in
 * createContentView and unregistered in onDestroyView, so each created view is paired with one
 * removal.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.content.ArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;

public class FavoriteArtistsFragment extends ArtistListFragment {

    private BroadcastReceiver updateReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in createContentView so that a destroyed view no longer
        // triggers reloads.
        getBroadcastManager().unregisterReceiver(this.updateReceiver);
    }

    @Override
    protected ArtistDataSet fetchArtists(int offset) throws DeezerException {
        return deezerManager.getArtistDataSet(offset);
    }

    @Override
    protected View createContentView(Context theme, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(theme, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // This action must stay identical to the one FavoriteArtistsReceiver checks in onReceive,
        // or updates will be ignored.
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_artists");
        updateReceiver = new FavoriteArtistsReceiver(FavoriteArtistsFragment.this);
        getBroadcastManager().registerReceiver(updateReceiver, filter);

        return view;
    }

    @Override
    protected boolean isArtistFavorite() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        // The first action name is the load-failed action and the second is the load-success
        // action, both specific to favorite artists.
        return "com.solrovia.playfi.deezer.favorite_artists_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.favorite_artists_load_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerFavoriteArtistChannelsFragment";
    }
}
