/*
 * Implements the adapter's item action interface by passing each call to the owning
 * ItemListFragment and returning its answer unchanged where one is expected. Several callbacks
 * reach owner hooks with different names, so a change on either side must follow the mapping here.
 * With ItemListFragment's defaults, each boolean answer is false, getStyle answers ALL and the
 * void hooks do nothing.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Forwards the item action callbacks of the list adapter to the owning fragment.
 */
class ItemCallbackForwarder implements GenericListAdapter.ItemActionListener {

    final ItemListFragment owner;

    ItemCallbackForwarder(ItemListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemAction(ListItem2 item, int position, int id, long clickTime)
    {
        this.owner.onItemSelected(item, position, id, clickTime);
    }

    @Override
    public void onItemCheckChanged(ListItem2 item, int position, CompoundButton button, boolean enabled) {
        this.owner.onCheckedChanged(item, position, button, enabled);
    }

    @Override
    public boolean shouldOverrideCount()
    {
        // The multi-select setting is the answer to the count override query, false unless
        // overridden.
        return this.owner.isMultiSelectEnabled();
    }

    @Override
    public AppSession.TransitionType getStyle()
    {
        return this.owner.getDefaultFilter();
    }

    @Override
    public void onItemDeleted(ListItem2 item, int position)
    {
        // The owner's boolean result is dropped here. onItemSwipe also answers isItemPlayable
        // below, so overriding it affects both callbacks.
        this.owner.onItemSwipe(item, position);
    }

    @Override
    public boolean onItemDragged(ListItem2 item, int position, int fromPosition)
    {
        // Arguments keep their order, so position arrives as onItemMoved's dropTo and fromPosition
        // as its dragFrom.
        return this.owner.onItemMoved(item, position, fromPosition);
    }

    @Override
    public boolean onItemTextLongPressed(ListItem2 item, int position, TextView textView)
    {
        return this.owner.onTextDoubleTap(item, position, textView);
    }

    @Override
    public void onItemTextClicked(ListItem2 item, int position, TextView textView)
    {
        this.owner.onTextChanged(item, position, textView);
    }

    @Override
    public boolean onItemTextTouched(ListItem2 item, int position, TextView textView)
    {
        return this.owner.onTextLongClick(item, position, textView);
    }

    @Override
    public boolean isItemLocked(ListItem2 item, int position)
    {
        // Answered by onItemFocusChanged, not by ListItem2.isLocked.
        return this.owner.onItemFocusChanged(item, position);
    }

    @Override
    public boolean isItemCurrent(ListItem2 item, int position)
    {
        return this.owner.onItemLongClick(item, position);
    }

    @Override
    public boolean isItemInfoVisible(ListItem2 item, int position)
    {
        return this.owner.onItemContextOpen(item, position);
    }

    @Override
    public String getTag()
    {
        // Returns the fragment's own tag, which is null when it was added without one.
        return this.owner.getTag();
    }

    @Override
    public void onItemMenuOpened(ListItem2 item, int position) {
        // Opening the item menu is reported through the owner's onItemContextClosed hook.
        this.owner.onItemContextClosed(item, position);
    }

    @Override
    public void onItemSwiped(ListItem2 item, int position) {
        this.owner.onItemDragEnd(item, position);
    }

    @Override
    public boolean isItemPlayable(ListItem2 item, int position)
    {
        return this.owner.onItemSwipe(item, position);
    }

    @Override
    public boolean hasIconAction(ListItem2 item, int position)
    {
        return this.owner.onItemDragStart(item, position);
    }

    @Override
    public boolean onItemTextReleased(ListItem2 item, int position)
    {
        return this.owner.onItemHoverStart(item, position);
    }

    @Override
    public boolean onItemDropped(ListItem2 item, int position, int fromPosition)
    {
        // Arguments keep their order, so position lands in onItemDoubleTap's fromPosition
        // parameter and fromPosition in its toPosition.
        return this.owner.onItemDoubleTap(item, position, fromPosition);
    }

    @Override
    public boolean onItemLongClicked(ListItem2 item, int position)
    {
        return this.owner.onItemHoverEnd(item, position);
    }
}
