/*
 * Click listener bound to one list item, its position and its label view; a click passes all three
 * to the adapter's item listener through onItemTextClicked.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem2;

class ItemTextClickListener implements View.OnClickListener {

    final GenericListAdapter adapter;
    final ListItem2 item;
    /**
     * Fixed at construction, so a later move of the item is not reflected here.
     */
    final int position;
    final TextView label;

    ItemTextClickListener(GenericListAdapter adapter, ListItem2 item, int position, TextView label) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // Forward the click together with the item's label view.
        adapter.itemListener.onItemTextClicked(item, position, label);
    }
}
