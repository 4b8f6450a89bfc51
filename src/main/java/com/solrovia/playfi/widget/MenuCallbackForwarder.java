/*
 * Implements RecentItemAdapter's context menu listener by passing each call to the owning
 * RecyclerViewFragment, often under a different method name. Where a result is expected, it
 * returns the fragment's answer unchanged.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

/**
 * Proxy between the RecentItemAdapter and the holding fragment. Allows for pseudo separation of responsibility.
 */
class MenuCallbackForwarder implements RecentItemAdapter.ContextMenuListener {

    final RecyclerViewFragment owner;

    MenuCallbackForwarder(RecyclerViewFragment owner) {
        this.owner = owner;
    }

    /**
     * Forwards the callback.
     */
    @Override
    public boolean onContextMenuItemSelected(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        // The fragment's boolean answer reaches the adapter unchanged.
        return this.owner.onItemMenuItemSelected(menu, item, listItem, position);
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onContextMenuDismissed(PopupMenu menu, ListItem listItem, int position) {
        this.owner.onItemMenuDismissed(menu, listItem, position);
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onContextMenuCreated(PopupMenu menu, ListItem listItem, int position) {
        // Menu creation reaches the owner as onPrepareItemMenu, so per-row menu changes belong
        // there.
        this.owner.onPrepareItemMenu(menu, listItem, position);
    }

    /**
     * Forwards the callback.
     */
    @Override
    public void onContextMenuOpen(View view, ListItem listItem, int position) {
        // Opening is reported through onItemContextClicked, with the view the adapter passes.
        this.owner.onItemContextClicked(view, listItem, position);
    }
}
