/*
 * Connects the generic list adapter's item callbacks to the line-in setup fragment. Three
 * callbacks hand work to the owner: onItemLongClicked returns the owner's onInfoButtonClicked
 * result, a swipe passes the item and position to restoreSpinnerClick, and a delete passes them to
 * rememberItemPosition. Every other query returns false or a fixed value, and every other event is
 * ignored, so the owner reference is the listener's only state.
 */
package com.solrovia.playfi.linein.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Item callbacks for the line-in setup list. Items are never current, locked, playable,
 * draggable, droppable or given menus or icon actions. Only the info button, swipe and delete
 * reach the owning fragment.
 */
class LineInSetupListener implements GenericListAdapter.ItemActionListener{

    /**
     * Set once by the constructor and used without a null check in the three forwarding callbacks,
     * so it must be non-null before the adapter calls them.
     */
    final LineInSetupFragment owner;

    LineInSetupListener(final LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public String getTag() {
        // A constant tag, the same for every instance whatever its owner.
        return "LineInSetupFragment";
    }

    @Override
    public void onItemAction(ListItem2 item, int position, int actionId, long value) {

    }

    @Override
    public boolean isItemLocked(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean isItemCurrent(ListItem2 item, int position) {
        return false;
    }

    /**
     * The owner's return value is passed back unchanged, so the owner decides whether the event
     * counts as handled.
     */
    @Override
    public boolean onItemLongClicked(ListItem2 item, int position) {
        // The adapter calls this when a row's info button is tapped.
        return owner.onInfoButtonClicked();
    }

    @Override
    public boolean isItemPlayable(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean isItemInfoVisible(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean onItemTextReleased(ListItem2 item, int position) {
        return false;
    }

    @Override
    public void onItemMenuOpened(ListItem2 item, int position) {

    }

    @Override
    public boolean hasIconAction(ListItem2 item, int position) {
        return false;
    }

    @Override
    public void onItemCheckChanged(ListItem2 item, int position, CompoundButton checkBoxView, boolean isChecked) {

    }

    @Override
    public boolean onItemDragged(ListItem2 item, int startPosition, int endPosition) {
        return false;
    }

    @Override
    public boolean onItemDropped(ListItem2 item, int startPosition, int endPosition) {
        return false;
    }

    @Override
    public void onItemSwiped(ListItem2 item, int position) {
        // Nothing is checked here; the item and its index reach the owner exactly as the adapter
        // supplied them.
        owner.restoreSpinnerClick(item, position);
    }

    @Override
    public void onItemDeleted(ListItem2 item, int position) {
        owner.rememberItemPosition(item, position);
    }

    @Override
    public boolean shouldOverrideCount() {
        return false;
    }

    @Override
    public boolean onItemTextLongPressed(ListItem2 item, int position, TextView holder) {
        return false;
    }

    @Override
    public boolean onItemTextTouched(ListItem2 item, int position, TextView holder) {
        return false;
    }

    @Override
    public void onItemTextClicked(ListItem2 item, int position, TextView holder) {

    }

    @Override
    public AppSession.TransitionType getStyle() {
        // Returns ALL on every call, independent of any item.
        return AppSession.TransitionType.ALL;
    }
}
