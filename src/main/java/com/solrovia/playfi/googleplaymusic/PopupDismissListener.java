package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.S;

/**
 * Clears the album fragment's menu reference once the popup is dismissed.
 */
class PopupDismissListener implements S.a_2 {

    final GooglePlayAlbumListFragment fragment;

    PopupDismissListener(GooglePlayAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void a(S menu) {
        fragment.contextMenu = null;
    }
}
