/*
 * Shows the user's favorite tracks as a paged list on top of the tracks base fragment, and fetches
 * each page from the session's favorite-tracks call. While its view exists, a
 * FavoritesTracksReceiver listens on the broadcast manager for the favorite-tracks update action.
 * Both that receiver and refresh clear the track data set and reload the list, but only after the
 * tracks manager's removeId accepts this fragment's id. The remaining overrides give the base
 * class its container name and id, its menu, its empty message and two different content-type
 * values.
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
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * A Fragment containing a paged list of {@link com.solrovia.playfi.sdk.qobuz.models.Track} items annotated as favorites.
 */
public class FavoritesTracksFragment extends AbsTracksFragment implements Refreshable {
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
    public void refresh() {
        // removeId is always called first; getTrackDataSet is checked only when removeId returns
        // true, and nothing is reset when no data is loaded yet.
        if (QobuzUiManager.getInstance().getTracksManager().removeId("FavoritesTracksFragment")
                && getTrackDataSet() != null) {
            // The held set is cleared before reloadListView runs, so the reload starts with no
            // track data set.
            setTrackDataSet((TrackDataSet) null);
            reloadListView();
        }
    }

    @Override
    protected String getContainerName() {
        return getString(R.string.Favourites);
    }

    @Override
    protected AbsTracksFragment.ContentType2 getContentType() {
        // This value is the nested ContentType2 of the base fragment, not the player type returned
        // by getServiceContentType.
        return AbsTracksFragment.ContentType2.TYPE_FAVORITE;
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first; the receiver is registered only if that call returns
        // without throwing.
        View contentView = super.createContentView(themedContext, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_favorite_tracks");

        receiver = new FavoritesTracksReceiver(this);
        // Registration happens here, and the matching unregistration is in onDestroyView.
        getBroadcastManager().registerReceiver(receiver, intentFilter);

        return contentView;
    }

    @Override
    public TrackDataSet fetchTracks(QobuzService session, int offset, int limit, Object requestContinuation) throws QobuzException {
        // requestContinuation is ignored and paging uses only offset and limit; for example,
        // offset 50 with limit 25 asks for items 50 through 74.
        return session.getFavoriteTracks(offset, limit);
    }

    @Override
    public String getLogTag() {
        return "FavoritesTracksFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.favorites.tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.favorites.tracks_success";
    }

    @Override
    public boolean isFavoriteEnabled() {
        return true;
    }

    @Override
    protected String getContainerId() {
        // A fixed id for this favorites container, handed to the base class.
        return "Qobuz_UserFavorites";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getServiceContentType() {
        // Written fully qualified because the nested AbsTracksFragment.ContentType2 shares the
        // same simple name in this class.
        return com.solrovia.playfi.sdk.player.ContentType2.FAVORITE;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Favorite_Data_Available;
    }
}
