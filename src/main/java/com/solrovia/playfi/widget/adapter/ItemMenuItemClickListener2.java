/*
 * Routes a popup menu item click to the owner's menuListener, together with the owner's current
 * contextMenu and the bound item and position.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem2;

class ItemMenuItemClickListener2 implements PopupMenu.OnMenuItemClickListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemMenuItemClickListener2(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }
    
    @Override
    public boolean onMenuItemClick (MenuItem menuItem) {
        // When contextMenu is null, as it is after ItemMenuDismissListener2 runs, menuListener is
        // not called and the click returns false, meaning not handled.
        return owner.contextMenu != null
                ? owner.menuListener.onMenuItemSelected(owner.contextMenu, menuItem, item, position)
                : false;
    }
}
