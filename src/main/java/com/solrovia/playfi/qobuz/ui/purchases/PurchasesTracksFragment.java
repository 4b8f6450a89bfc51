/*
 * Lists the tracks the logged-in user bought on Qobuz by filling in AbsTracksFragment's hooks:
 * fetchTracks pulls one page of purchases in the track scope, and the other overrides name the
 * content type, container id and name, item menu, empty message and the failure and success
 * broadcast actions.
 */
package com.solrovia.playfi.qobuz.ui.purchases;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * Renders a list of {@link Track} objects that have been bought on Qobuz by the logged in user
 *
 */
public class PurchasesTracksFragment extends AbsTracksFragment {

    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getServiceContentType() {
        return com.solrovia.playfi.sdk.player.ContentType2.PURCHASED;
    }

    @Override
    public String getLogTag() {
        return "QobuzPurchasesTracksFragment";
    }

    @Override
    protected String getContainerId() {
        return "Qobuz_UserPurchases";
    }

    @Override
    protected String getContainerName() {
        return "User Purchases";
    }

    @Override
    protected int getItemFlags() {
        // Returns the track menu resource id as the item flags value.
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Tracks_Available_In_Your_Purchases;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.purchases.tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.purchases.tracks_success";
    }

    @Override
    public TrackDataSet fetchTracks(final QobuzService service, final int offset, final int limit, Object extra) throws QobuzException {
        // Uses the fragment's qobuzSession rather than the service argument, ignores extra, and
        // passes offset and limit straight through before keeping only the track data set.
        final TrackDataSet result = qobuzSession.getUserPurchases( "", "", false, QobuzTypes.SearchScope.TRACKS, offset, limit)
                .getTrackDataSet();

        return result;
    }
}
