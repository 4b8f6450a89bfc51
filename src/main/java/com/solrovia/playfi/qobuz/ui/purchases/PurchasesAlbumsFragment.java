/*
 * Shows the user's purchased Qobuz albums by filling in QobuzAlbumListBase's hooks: loadPage
 * fetches one page of purchases limited to the album scope, and the other overrides supply the log
 * tag, item menu, empty-list message and the two broadcast action names.
 */
package com.solrovia.playfi.qobuz.ui.purchases;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzAlbumListBase;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment to display a list of Qobuz albums purchased by the user
 */
public class PurchasesAlbumsFragment extends QobuzAlbumListBase {

    @Override
    protected AlbumDataSet loadPage(int offset, int limit) throws QobuzException {
        // Passes offset and limit through unchanged and keeps only the album data set from the
        // purchases response.
        return session.getUserPurchases("", "", false, QobuzTypes.SearchScope.ALBUMS, offset, limit)
                .getAlbumDataSet();
    }

    @Override
    public String getLogTag() {
        return "QobuzPurchasesAlbumsFragment";
    }

    @Override
    protected int getItemMenuId() {
        return R.menu.qobuz_album_menu;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.purchases.albums_fail";
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.No_Albums_Available_In_Your_Purchases;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.purchases.albums_success";
    }
}
