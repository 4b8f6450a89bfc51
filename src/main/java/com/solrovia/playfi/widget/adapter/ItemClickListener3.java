/*
 * Click listener bound to one list item and its position; a click reports both to the adapter's
 * item listener through onItemLongClicked.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemClickListener3 implements View.OnClickListener {
    final GenericListAdapter adapter;
    final ListItem2 item;
    /**
     * Fixed at construction, so a later move of the item is not reflected here.
     */
    final int position;

    ItemClickListener3(GenericListAdapter adapter, ListItem2 item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Forward the click on the item at this position.
        adapter.itemListener.onItemLongClicked(item, position);
    }
}
