/*
 * Reports the dismissal of a row's popup menu, with the item and position captured when the menu
 * was built, and then clears adapter.popupMenu.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem;

class ItemMenuDismissListener implements PopupMenu.OnDismissListener {
    final RecentItemAdapter adapter;
    final ListItem item;
    final int position;

    ItemMenuDismissListener(RecentItemAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        adapter.contextMenuListener.onContextMenuDismissed(menu, item, position);
        // The field is cleared after the callback, so popupMenu is still set while the listener
        // runs; ItemMenuItemClickListener reads the same field.
        adapter.popupMenu = null;
    }
}
