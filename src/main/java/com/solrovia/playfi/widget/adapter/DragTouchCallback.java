/*
 * Lets RecyclerView rows be reordered by long-press drag only. isItemViewSwipeEnabled returns
 * false and the swipe flags are 0, so swipes never start. Moves report both holders' adapter
 * positions to the ItemMoveListener, and onListChanged follows when clearView ends each
 * interaction.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards moves and removals to an ItemMoveListener, using the getAdapterPosition() values of the holders.
 */
public class DragTouchCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public DragTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        listener.onListChanged();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Flags 15 and 0 are combined by makeMovementFlags(); DragSwipeTouchCallback passes different values.
        return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(15, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's boolean becomes onMove's result, and ItemTouchHelper calls onMoved only
        // when it is true.
        return listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // With no swipe direction enabled, ItemTouchHelper has no swipe to report here.
        listener.onItemRemoved(viewHolder.getAdapterPosition());
    }
}
