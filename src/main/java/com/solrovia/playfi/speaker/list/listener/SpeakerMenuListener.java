package com.solrovia.playfi.speaker.list.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.speaker.list.SpeakerListItem;

/**
 * Receives the open, select and dismiss events of a menu tied to one list item. Each call carries
 * that item and its list position, so the handler can act on the row without looking it up.
 */
public interface SpeakerMenuListener {
    /**
     * Called when a menu has been opened
     *
     * @param parent The menu.
     * @param item The item that the menu was opened on.
     * @param position The position in the list for the item that was opened.
     */
    void onMenuOpened(PopupMenu parent, SpeakerListItem item, int position);

    /**
     * Called when an item in the menu is selected.
     *
     * @param parent The menu.
     * @param menuItem The option selected from the menu.
     * @param item The item that the menu was opened on.
     * @param position The position in the list for the item that was opened.
     *
     * @return true if the selection was processed.
     */
    boolean onMenuItemSelected(PopupMenu parent, MenuItem menuItem, SpeakerListItem item, int position);

    /**
     * Called when the menu has been dismissed
     *
     * @param parent The menu.
     * @param item The item that the menu was opened on.
     * @param position The position in the list for the item that was opened.
     */
    void onMenuDismissed(PopupMenu parent, SpeakerListItem item, int position);
}
