/*
 * Clears the album list fragment's contextMenu reference once the popup closes, so the fragment
 * holds no stale menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class PopupDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayAlbumListFragment fragment;

    PopupDismissListener(GooglePlayAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onDismiss(PopupMenu menu) {
        fragment.contextMenu = null;
    }
}
