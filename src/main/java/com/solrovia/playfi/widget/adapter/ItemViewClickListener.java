/*
 * Routes a row click by item text colour. A white item goes to
 * contextMenuListener.onContextMenuOpen when a listener is set; any other item opens the adapter's
 * own context menu.
 */
package com.solrovia.playfi.widget.adapter;

import android.graphics.Color;
import android.view.View;

import com.solrovia.playfi.widget.ListItem;

class ItemViewClickListener implements View.OnClickListener {
    final RecentItemAdapter adapter;
    final ListItem item;
    final RecentItemAdapter.ItemViewHolder holder;

    ItemViewClickListener(RecentItemAdapter adapter, ListItem item, RecentItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (item.getTextColor() == Color.WHITE) {
            if (adapter.contextMenuListener != null) {
                adapter.contextMenuListener.onContextMenuOpen(v, item, holder.getAdapterPosition());
            }
        } else {
            // The position comes from getAdapterPosition at click time, so it reflects moves made
            // since the row was bound.
            adapter.showContextMenu(v, item, holder.getAdapterPosition());
        }
    }
}
