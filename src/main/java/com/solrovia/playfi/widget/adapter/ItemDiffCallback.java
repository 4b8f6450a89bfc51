/*
 * Tells RecyclerView's DiffUtil how two item lists differ: identity comes from equal keys, and
 * whether a matched item changed is left to the supplied ItemIdentityChecker.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.widget.ListItem;

import java.util.List;

public class ItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

    public interface ItemIdentityChecker {
        boolean isSame(ListItem oldItem, ListItem newItem);
    }


    private final List<ListItem> oldItems;
    private final List<ListItem> newItems;
    private final ItemIdentityChecker checker;


    ItemDiffCallback(List<ListItem> oldItems, List<ListItem> newItems, ItemIdentityChecker checker) {
        this.oldItems = oldItems;
        this.newItems = newItems;
        this.checker = checker;
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks this only for pairs already matched by areItemsTheSame, so the checker
        // compares contents, not identity; false makes DiffUtil report that row as changed.
        return checker.isSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Old items' keys must be non-null, because equals is called on them.
        return oldItems.get(oldItemPosition).getKey().equals(newItems.get(newItemPosition).getKey());
    }
}
