package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

/**
 * Forwards item clicks of the adapter to the owning fragment.
 */
class ItemClickForwarder2 implements RecentItemAdapter.ItemClickListener {

    final RecyclerViewFragment owner;

    ItemClickForwarder2(RecyclerViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View root, int position, ListItem item) {
        // Root view, position and ListItem go to RecyclerViewFragment.onItemClick unchanged.
        this.owner.onItemClick(root, position, item);
    }
}
