/*
 * Handles a row click by resolving the holder's current adapter position and passing the root
 * view, that position and the item at that index to the adapter's itemClickListener.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.ListItem;

class ItemClickListener implements View.OnClickListener {
    final RecentItemAdapter adapter;
    final RecentItemAdapter.ItemViewHolder holder;

    ItemClickListener(RecentItemAdapter adapter, RecentItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, not at bind time, so a moved row reports its new
        // index. A negative value, such as -1 while a layout update is pending, ends the click
        // before adapter.items is indexed.
        int position = holder.getAdapterPosition();
        Logger.debug("RecyclerViewAdapter", "onClick - adapterPosition: " + position);
        if (position < 0) {
            return;
        }
        // Inform the parent of the click, passing back the data item that was
        // clicked
        adapter.itemClickListener.onItemClick(holder.rootView, position, (ListItem) adapter.items.get(position));
    }
}
