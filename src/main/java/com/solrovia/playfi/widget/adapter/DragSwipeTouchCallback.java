package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Differs from DragTouchCallback in b() returning true and in flags that depend on dragEnabled.
 */
public class DragSwipeTouchCallback extends androidx.recyclerview.widget.H.a_2 {

    private final ItemMoveListener listener;
    private final boolean dragEnabled;

    public DragSwipeTouchCallback(ItemMoveListener listener, boolean enabled) {
        this.listener = listener;
        dragEnabled = enabled;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        super.a(recyclerView, viewHolder);
        listener.onListChanged();
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return true;
    }

    /**
     * The constructor's enabled argument is the only thing that varies these flags between
     * instances.
     */
    @Override
    public int c(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // Second flag set is only used when enabled
        return androidx.recyclerview.widget.H.a_2.d(3, dragEnabled ? 48 : 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        return listener.onItemMoved(source.f(), target.f());
    }

    @Override
    public void b(RecyclerView.v viewHolder, int swipeDir) {
        // Removal is passed on by position only; the listener must update its own data.
        listener.onItemRemoved(viewHolder.f());
    }
}
