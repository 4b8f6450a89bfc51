package com.solrovia.playfi.setup.caprica.view;

import androidx.recyclerview.widget.DiffUtil;

import com.solrovia.playfi.widget.ListItem;

/**
 * Tells DiffUtil that two network entries match when their titles have the same text.
 */
class NetworkDiffCallback extends DiffUtil.ItemCallback<ListItem> {
    final SelectNetworkFragment fragment;
    NetworkDiffCallback(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean areItemsTheSame(ListItem oldItem, ListItem newItem) {
        return oldItem.getTitle().toString().contentEquals(newItem.getTitle().toString());
    }

    @Override
    public boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
        // Uses the same test as areItemsTheSame, so an entry whose title is unchanged is not
        // redrawn even if its other fields differ.
        return oldItem.getTitle().toString().contentEquals(newItem.getTitle().toString());
    }
}
