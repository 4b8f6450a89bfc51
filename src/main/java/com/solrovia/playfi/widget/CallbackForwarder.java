/*
 * Passes every list-item query and event from the adapter's ItemActionListener straight to the
 * owning SectionedListFragment and returns its answers unchanged. The fragment methods called
 * usually have different names from the interface methods, so a behaviour change belongs in the
 * fragment method picked here. For example, isItemPlayable answers with isItemHighlighted,
 * onItemSwiped calls onItemDetached, and getStyle returns getArtMode.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class CallbackForwarder implements GenericListAdapter.ItemActionListener {

    final SectionedListFragment owner;

    CallbackForwarder(SectionedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClicked(ListItem2 owner, int item) {
        // The parameter named owner hides the field, so this.owner is needed to reach the
        // fragment.
        return this.owner.isItemExpandable(owner, item);
    }

    @Override
    public boolean onItemDropped(ListItem2 group, int position, int direction) {
        return owner.isItemSwipeable(group, position, direction);
    }

    @Override
    public boolean onItemTextReleased(ListItem2 group, int position) {
        return owner.isItemActionable(group, position);
    }

    @Override
    public boolean hasIconAction(ListItem2 group, int position) {
        return owner.isItemEnabled(group, position);
    }

    @Override
    public boolean isItemPlayable(ListItem2 group, int position) {
        return owner.isItemHighlighted(group, position);
    }

    @Override
    public void onItemSwiped(ListItem2 group, int position) {
        owner.onItemDetached(group, position);
    }

    @Override
    public void onItemMenuOpened(ListItem2 group, int position) {
        owner.onItemDecorated(group, position);
    }

    @Override
    public String getTag() {
        // The adapter's tag comes from the fragment's log tag.
        return owner.getLogTag();
    }

    @Override
    public boolean isItemInfoVisible(ListItem2 group, int position) {
        return owner.isItemVisible(group, position);
    }

    @Override
    public boolean isItemCurrent(ListItem2 group, int position) {
        return owner.isItemDraggable(group, position);
    }

    @Override
    public boolean isItemLocked(ListItem2 owner, int item) {
        // Same shadowing as in onItemLongClicked: this.owner is the fragment, and owner is the
        // list item.
        return this.owner.isItemCheckable(owner, item);
    }

    @Override
    public boolean onItemTextTouched(ListItem2 group, int position, TextView textView) {
        // Touches on the text are answered by onItemTextLongClick, while long presses go to
        // onItemTextClick and plain clicks go to onItemTextBound.
        return owner.onItemTextLongClick(group, position, textView);
    }

    @Override
    public void onItemTextClicked(ListItem2 group, int position, TextView textView) {
        owner.onItemTextBound(group, position, textView);
    }

    @Override
    public boolean onItemTextLongPressed(ListItem2 group, int position, TextView textView) {
        return owner.onItemTextClick(group, position, textView);
    }

    @Override
    public boolean onItemDragged(ListItem2 group, int position, int direction) {
        return owner.isItemSelectable(group, position, direction);
    }

    @Override
    public void onItemDeleted(ListItem2 group, int position) {
        owner.onItemUpdated(group, position);
    }

    @Override
    public AppSession.TransitionType getStyle() {
        return owner.getArtMode();
    }

    @Override
    public boolean shouldOverrideCount() {
        // Answered by the fragment's isLongClickEnabled.
        return owner.isLongClickEnabled();
    }

    @Override
    public void onItemCheckChanged(ListItem2 group, int position, CompoundButton button, boolean isChecked) {
        owner.onItemSwitchChanged(group, position, button, isChecked);
    }

    @Override
    public void onItemAction(ListItem2 group, int position, int action, long type) {
        owner.onItemBound(group, position, action, type);
    }
}
