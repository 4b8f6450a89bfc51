/*
 * Fills the shared album list screen with the user's collected albums, which it fetches page by
 * page from kkboxManager. It also supplies the list type, empty text, broadcast actions, log tag
 * and title.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsAlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class CollectedAlbumFragment extends AbsAlbumListFragment {

    @Override
    protected AlbumDataSet loadAlbums(int offset, int limit) throws KKBoxException {
        // Offset and limit are passed straight to getAlbums; paging is decided by the base class.
        return kkboxManager.getAlbums(offset, limit);
    }

    @Override
    protected AlbumListType getAlbumType() {
        return AlbumListType.TYPE_COLLECTED_ALBUMS;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected String getFirstActionName() {
        // The first action name is the failure action and the second the success action. Paired
        // with getSecondActionName.
        return "com.solrovia.playfi.kkbox.collected_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.collected_albums_pass";
    }

    @Override
    public String getLogTag() {
        return "CollectedAlbumFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "Collected Albums";
    }
}
