/*
 * Implements the list adapter's item menu listener by passing each popup menu event straight to
 * the owning ItemListFragment. The names match on both sides, and each call keeps its arguments in
 * order. ItemListFragment's default hooks do nothing, and its selection hook answers false.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Forwards the item menu callbacks of the list adapter to the owning fragment.
 */
class ActionCallbackForwarder implements GenericListAdapter.ItemMenuListener {

    final ItemListFragment owner;

    ActionCallbackForwarder(ItemListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 forItem, int position)
    {
        // Returns the owner's answer unchanged, so the fragment alone decides whether the menu
        // item counts as handled.
        return this.owner.onMenuItemSelected(menu, item, forItem, position);
    }

    @Override
    public void onMenuDismissed(PopupMenu menu, ListItem2 forItem, int position)
    {
        this.owner.onMenuDismissed(menu, forItem, position);
    }

    @Override
    public void onMenuOpened(PopupMenu menu, ListItem2 forItem, int position)
    {
        this.owner.onMenuOpened(menu, forItem, position);
    }

    @Override
    public void onItemContextClicked(View view, ListItem2 forItem, int position)
    {
        // The clicked view is passed along with the item and its position.
        this.owner.onItemContextClicked(view, forItem, position);
    }
}
