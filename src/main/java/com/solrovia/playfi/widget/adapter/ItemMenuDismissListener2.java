/*
 * When the popup closes, reports the dismissed menu, with the bound item and position, to the
 * owner's menuListener, then clears the owner's contextMenu.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem2;

class ItemMenuDismissListener2 implements PopupMenu.OnDismissListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemMenuDismissListener2(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onDismiss (PopupMenu popupMenu) {
        owner.menuListener.onMenuDismissed(popupMenu, item, position);
        // Cleared only after the callback, so the listener can still see the menu; from then on,
        // ItemMenuItemClickListener2 reports clicks as unhandled.
        owner.contextMenu = null;
    }
}
