/*
 * Adapts SectionedListFragment to GenericListAdapter.ItemMenuListener by mapping each popup-menu
 * callback onto a host method, passing the menu, item and position through.
 */
package com.solrovia.playfi.widget;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class MenuCallbackForwarder2 implements GenericListAdapter.ItemMenuListener {
    final SectionedListFragment host;

    MenuCallbackForwarder2(SectionedListFragment host) {
        this.host = host;
    }

    @Override
    public boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem2 item, int position) {
        // The host's return value decides whether the menu item selection counts as handled.
        return host.onItemMenuItemSelected(menu, menuItem, item, position);
    }

    @Override
    public void onMenuDismissed(PopupMenu menu, ListItem2 item, int position) {
        host.onItemMenuDismissed(menu, item, position);
    }

    @Override
    public void onMenuOpened(PopupMenu menu, ListItem2 item, int position) {
        // When the menu opens, the host prepares its entries through onPrepareItemMenu.
        host.onPrepareItemMenu(menu, item, position);
    }

    @Override
    public void onItemContextClicked(View parent, ListItem2 item, int position) {
        // A context click reaches the host as onItemShown; the parent view is not forwarded.
        host.onItemShown(item, position);
    }
}
