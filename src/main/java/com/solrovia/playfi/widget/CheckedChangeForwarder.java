/*
 * Routes RecentItemAdapter check-state changes to RecyclerViewFragment.onItemCheckChanged, passing
 * the toggled button, its item and the new checked state unchanged.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;

import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

class CheckedChangeForwarder implements RecentItemAdapter.CheckedChangeListener {
    final RecyclerViewFragment host;

    CheckedChangeForwarder(RecyclerViewFragment host) {
        this.host = host;
    }

    @Override
    public void onItemChecked(CompoundButton buttonView, ListItem item, boolean isChecked) {
        host.onItemCheckChanged(buttonView, item, isChecked);
    }
}
