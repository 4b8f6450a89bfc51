/*
 * Clears the albums fragment's popupMenu field when the popup it listens to is dismissed, whether
 * by an item choice or by an outside touch.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class MenuDismissListener2  implements PopupMenu.OnDismissListener{

    final GooglePlayMusicAlbumsListFragment fragment;

    MenuDismissListener2(GooglePlayMusicAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(PopupMenu menu) {

        fragment.popupMenu = null;
    }
}
