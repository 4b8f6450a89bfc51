/*
 * Reports a click on a row's list button to the adapter's itemActionListener, with the item and
 * its current adapter position.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.ListItem;

class ItemListButtonClickListener implements View.OnClickListener {
    final RecentItemAdapter adapter;
    final RecentItemAdapter.ItemViewHolder holder;

    ItemListButtonClickListener(RecentItemAdapter adapter, RecentItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Reading the position on each click keeps it in step with moves. A negative value means
        // the holder has no adapter position, so nothing is reported and adapter.items is not
        // indexed.
        int position = holder.getAdapterPosition();
        Logger.debug("RecyclerViewAdapter", "onListButtonClicked - adapterPosition: " + position);
        if (position < 0) {
            return;
        }

        // Inform the parent of the click
        adapter.itemActionListener.onItemAction((ListItem) adapter.items.get(position), position);
    }
}
