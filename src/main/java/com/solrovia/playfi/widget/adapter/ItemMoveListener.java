package com.solrovia.playfi.widget.adapter;

/**
 * Receives the events of a touch callback for a list of items.
 */
public interface ItemMoveListener {

    /**
     * Called when an item is moved onto the position of another item.
     *
     * @param fromPosition The adapter position of the moved item.
     * @param toPosition   The adapter position of the target item.
     * @return The result reported back to the touch callback.
     */
    boolean onItemMoved(int fromPosition, int toPosition);

    /**
     * Called with the adapter position of an item to remove.
     *
     * @param position The position of the item.
     */
    void onItemRemoved(int position);

    /**
     * Called after the interaction with an item has finished.
     */
    void onListChanged();
}
