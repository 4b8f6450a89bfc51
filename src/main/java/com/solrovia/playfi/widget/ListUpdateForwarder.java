package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

/**
 * Proxy between the ListChangeListener object RecentItemAdapter requires
 * and its parent.
 */
class ListUpdateForwarder implements RecentItemAdapter.ListChangeListener {

    /**
     * Moves and removals reach this fragment with their positions unchanged.
     */
    final RecyclerViewFragment owner;

    ListUpdateForwarder(RecyclerViewFragment owner) {
        this.owner = owner;
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        this.owner.onItemMoved(fromPosition, toPosition);
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onItemRemoved(int position) {
        this.owner.onItemRemoved(position);
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onListChanged() {
        // onListChanged goes to owner.onViewsReady, not to a method of the same name.
        this.owner.onViewsReady();
    }
}
