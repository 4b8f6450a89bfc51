/*
 * Lets ItemDiffCallback decide item identity by asking the fragment's areItemsSame, so a subclass
 * that overrides that method changes how list updates are diffed.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.ItemDiffCallback;

class ItemComparatorAdapter implements ItemDiffCallback.ItemIdentityChecker {

    final RecyclerViewFragment fragment;

    ItemComparatorAdapter(RecyclerViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSame(ListItem oldItem, ListItem newItem) {
        return fragment.areItemsSame(oldItem, newItem);
    }
}
