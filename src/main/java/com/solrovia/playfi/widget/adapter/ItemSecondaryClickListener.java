/*
 * Chooses what a row's secondary click does from the item's text colour. A white item opens the
 * context menu through contextMenuListener if one is set; any other colour shows the adapter's
 * recents menu.
 */
package com.solrovia.playfi.widget.adapter;

import android.graphics.Color;
import android.view.View;

import com.solrovia.playfi.widget.ListItem;

class ItemSecondaryClickListener implements View.OnClickListener {
    final RecentItemAdapter adapter;
    final ListItem item;
    final RecentItemAdapter.ItemViewHolder holder;

    ItemSecondaryClickListener(RecentItemAdapter adapter, ListItem item, RecentItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (item.getTextColor() == Color.WHITE) {
            // A null listener makes the white case do nothing, and the position passed is read at
            // click time.
            if (adapter.contextMenuListener != null)
                adapter.contextMenuListener.onContextMenuOpen(v, item, holder.getAdapterPosition());
        } else {
            adapter.showRecentsMenu(v, item);
        }
    }
}
