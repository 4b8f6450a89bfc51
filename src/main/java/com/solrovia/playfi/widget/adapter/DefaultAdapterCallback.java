/*
 * Supplies a GenericListAdapter.ItemActionListener that does nothing. Each event callback ignores
 * its arguments, and each boolean query or event answer returns false. The tag is the fixed string
 * "GenericSpinnerAdapter" and the style is TransitionType.ALL. AlbumArtAdapter's constructor
 * without an action listener passes a new instance, which gives that adapter a listener to call
 * that reacts to nothing.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem2;

class DefaultAdapterCallback implements GenericListAdapter.ItemActionListener {
    @Override
    public void onItemAction(ListItem2 item, int position, int itemId, long itemPackedPosition) {

    }

    @Override
    public void onItemCheckChanged(ListItem2 item, int position, CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public boolean onItemLongClicked(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean onItemTextTouched(ListItem2 item, int position, TextView textView) {
        return false;
    }

    @Override
    public boolean onItemDragged(ListItem2 item, int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDeleted(ListItem2 item, int position) {

    }

    @Override
    public void onItemTextClicked(ListItem2 item, int position, TextView textView) {

    }

    @Override
    public boolean shouldOverrideCount() {
        return false;
    }

    @Override
    public boolean onItemDropped(ListItem2 item, int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public boolean onItemTextReleased(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean onItemTextLongPressed(ListItem2 item, int position, TextView textView) {
        return false;
    }

    @Override
    public boolean hasIconAction(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean isItemPlayable(ListItem2 item, int position) {
        return false;
    }

    @Override
    public void onItemSwiped(ListItem2 item, int position) {

    }

    @Override
    public void onItemMenuOpened(ListItem2 item, int position) {

    }

    @Override
    public String getTag() {
        // The tag is a constant and does not depend on which adapter uses this callback.
        return "GenericSpinnerAdapter";
    }

    @Override
    public boolean isItemInfoVisible(ListItem2 item, int position) {
        return false;
    }

    @Override
    public AppSession.TransitionType getStyle() {
        // This is the one answer that is not false or empty: ALL is returned here, while
        // AlbumArtAdapter.getView passes TransitionType.NONE to bindItemView on its own.
        return AppSession.TransitionType.ALL;
    }

    @Override
    public boolean isItemCurrent(ListItem2 item, int position) {
        return false;
    }

    @Override
    public boolean isItemLocked(ListItem2 item, int position) {
        return false;
    }
}
