package com.solrovia.playfi.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Observes the adapter data of the RecyclerView and notifies its parent.
 */
class DataChangeObserver extends RecyclerView.AdapterDataObserver {

    final RecyclerViewFragment owner;

    DataChangeObserver(RecyclerViewFragment owner) {
        this.owner = owner;
    }

    /**
     * Called when the adapter data changes; updates the empty list state.
     */
    @Override
    public void onChanged()
    {
        super.onChanged();
        // Runs after the superclass handler, so the owner recomputes its empty-list state on every
        // such notification.
        this.owner.updateEmptyViewVisibility();
    }
}
