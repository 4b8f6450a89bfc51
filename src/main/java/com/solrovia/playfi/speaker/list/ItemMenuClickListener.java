package com.solrovia.playfi.speaker.list;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

	/**
	 * This field holds a reference to the adapter that contains this ItemMenuClickListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the item for which the menu is created.
	 */
	final SpeakerListItem item;

	/**
	 * This is the item's current position in the adapter.
	 */
	final int position;


	/**
	 * Creates a new ItemMenuClickListener specifying the adapter that owns the
	 * 	ItemMenuClickListener, and the item for which the click listener will
	 * 	be created.
	 *
	 * @param controller	Adapter where the ItemMenuClickListener will be created.
	 * @param item			Item for which the menu item click listener is attached.
	 * @param position		Item's current position in the adapter.
	 */
	ItemMenuClickListener(ModularListAdapter controller, SpeakerListItem item, int position) {

		this.controller = controller;
		this.item = item;
		this.position = position;
	}


	/**
	 * Called when an item of the popup menu is clicked.
	 *
	 * @param menuItem the clicked menu item.
	 * @return whether the click was handled; false while no popup menu is shown.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {

		// ItemMenuDismissListener clears popupMenu, so a click arriving after dismissal returns
		// false without reaching menuListener. menuListener must be set while a popup is shown.
		return this.controller.popupMenu != null ? this.controller.menuListener.onMenuItemSelected(this.controller.popupMenu, menuItem, this.item, this.position): false;
	}
}
