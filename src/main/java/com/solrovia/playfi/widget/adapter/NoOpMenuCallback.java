/*
 * Supplies an ItemMenuListener whose callbacks do nothing and whose menu item selection always
 * returns false. AlbumArtAdapter's constructor without an action listener passes a new instance.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.ListItem2;

class NoOpMenuCallback implements GenericListAdapter.ItemMenuListener {
    @Override
    public void onItemContextClicked(View parent, ListItem2 item, int position) {

    }

    @Override
    public void onMenuOpened(PopupMenu menu, ListItem2 item, int position) {

    }

    @Override
    public boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem2 item, int position) {
        // False reports that the selection was not handled here.
        return false;
    }

    @Override
    public void onMenuDismissed(PopupMenu menu, ListItem2 item, int position) {

    }
}
