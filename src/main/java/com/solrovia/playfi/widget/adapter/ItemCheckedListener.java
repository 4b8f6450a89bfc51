/*
 * Binds one ListItem to a CompoundButton, so each checked-state change reaches the adapter's
 * checkedChangeListener with that item. The listener is read from the adapter at event time, so
 * replacing it there affects rows that are already bound.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;

import com.solrovia.playfi.widget.ListItem;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RecentItemAdapter adapter;
    final ListItem item;

    ItemCheckedListener(RecentItemAdapter adapter, ListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.checkedChangeListener.onItemChecked(buttonView, item, isChecked);
    }
}
