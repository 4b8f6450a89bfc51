/*
 * Connects ItemTouchHelper gestures to an ItemMoveListener. Long-press drags arrive as onItemMoved
 * with both holders' adapter positions, and swipes arrive as onItemRemoved with the swiped
 * holder's position. Each interaction ends with onListChanged, called after the base clearView has
 * reset the view.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Differs from DragTouchCallback in isItemViewSwipeEnabled() returning true and in flags that depend on dragEnabled.
 */
public class DragSwipeTouchCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    private final ItemMoveListener listener;
    private final boolean dragEnabled;

    public DragSwipeTouchCallback(ItemMoveListener listener, boolean enabled) {
        this.listener = listener;
        dragEnabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The listener is told only after super.clearView has restored the row, once per finished
        // drag or swipe.
        listener.onListChanged();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * makeMovementFlags takes drag flags first and swipe flags second, so 3 sets the drag
     * directions and the swipe directions are 48 only when dragEnabled. With dragEnabled false, no
     * swipe can start even though isItemViewSwipeEnabled returns true.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Second flag set is only used when enabled
        return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(3, dragEnabled ? 48 : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // getAdapterPosition can return NO_POSITION (-1) for a holder with a pending update, and
        // that value is passed to the listener unchanged.
        return listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        listener.onItemRemoved(viewHolder.getAdapterPosition());
    }
}
