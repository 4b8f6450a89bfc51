/*
 * When the genre popup menu closes, clears the GooglePlayGenresFragment's popupMenu field so the
 * fragment no longer refers to the dismissed menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class GooglePlayGenreMenuDismissListener implements PopupMenu.OnDismissListener {
    final GooglePlayGenresFragment fragment;
    GooglePlayGenreMenuDismissListener(GooglePlayGenresFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onDismiss(PopupMenu menu) {
        fragment.popupMenu = null;
    }
}
