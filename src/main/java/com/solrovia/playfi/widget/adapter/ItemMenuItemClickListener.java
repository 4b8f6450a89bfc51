/*
 * Passes a popup-menu item click to the adapter's contextMenuListener with the captured item and
 * position, and returns its answer as whether the click was handled.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem;

class ItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final RecentItemAdapter adapter;
    final ListItem item;
    final int position;

    ItemMenuItemClickListener(RecentItemAdapter adapter, ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The menu argument is read from adapter.popupMenu at click time rather than captured, so
        // it is whichever menu the adapter holds at that moment.
        return adapter.contextMenuListener.onContextMenuItemSelected(adapter.popupMenu, menuItem, item, position);
    }
}
