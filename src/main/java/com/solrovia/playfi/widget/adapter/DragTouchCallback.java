package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards moves and removals to an ItemMoveListener, using the f() values of the holders.
 */
public class DragTouchCallback extends androidx.recyclerview.widget.H.a_2 {

    private final ItemMoveListener listener;

    public DragTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        super.a(recyclerView, viewHolder);
        // The listener's onListChanged runs after the super call.
        listener.onListChanged();
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // Flags 15 and 0 are combined by d(); DragSwipeTouchCallback passes different values.
        return androidx.recyclerview.widget.H.a_2.d(15, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        return listener.onItemMoved(source.f(), target.f());
    }

    @Override
    public void b(RecyclerView.v viewHolder, int swipeDir) {
        listener.onItemRemoved(viewHolder.f());
    }
}
