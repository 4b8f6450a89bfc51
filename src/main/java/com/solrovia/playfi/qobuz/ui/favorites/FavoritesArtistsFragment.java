/*
 * Shows the user's favorite artists as a paged list on top of the artist list base class, and
 * fetches each page from the session's favorite-artists call. While its view exists, a
 * FavoritesArtistsReceiver listens on the broadcast manager for the favorite-artists update
 * action. Both that receiver and refresh clear the artist data set and reload the list, but only
 * after the tracks manager's removeId accepts this fragment's id. The receiver is registered in
 * createContentView and unregistered in onDestroyView, so those two steps must stay paired.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzArtistListBase;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * A Fragment containing a paged list of {@link com.solrovia.playfi.sdk.qobuz.models.Artist} items annotated as favorites.
 */
public class FavoritesArtistsFragment extends QobuzArtistListBase implements Refreshable {
    /**
     * Replaced each time createContentView runs; it is the only handle onDestroyView has to
     * unregister the receiver.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createContentView, so update broadcasts stop reaching
        // this fragment once its view is gone.
        getBroadcastManager().unregisterReceiver(receiver);
    }

    @Override
    protected ArtistDataSet loadPage(int offset, int limit) throws QobuzException {
        // Offset and limit pass straight to the session; for example, offset 40 with limit 20 asks
        // for items 40 through 59.
        return session.getFavoriteArtists(offset, limit);
    }

    @Override
    public void refresh() {
        // removeId is always called first; getArtistDataSet is checked only when removeId returns
        // true, and nothing is reset when no data is loaded yet.
        if (QobuzUiManager.getInstance().getTracksManager().removeId("FavoritesArtistsFragment")
                && getArtistDataSet() != null) {
            // The held set is cleared before reloadListView runs, so the reload starts with no
            // artist data set.
            setArtistDataSet((ArtistDataSet) null);
            reloadListView();
        }
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first; the receiver is registered only if that call returns
        // without throwing.
        View contentView = super.createContentView(themedContext, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        // Only this action is matched here, and the receiver compares the same string again before
        // it acts.
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_favorite_artists");

        receiver = new FavoritesArtistsReceiver(this);
        getBroadcastManager().registerReceiver(receiver, intentFilter);

        return contentView;
    }

    @Override
    protected boolean isFavoriteArtist() {
        // Tells the base class that the artists shown are favorites.
        return true;
    }

    @Override
    public String getLogTag() {
        return "FavoritesArtistsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.favorites.artists_fail";
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.No_Favorite_Data_Available;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.favorites.artists_success";
    }
}
