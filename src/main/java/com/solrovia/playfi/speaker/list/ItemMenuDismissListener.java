package com.solrovia.playfi.speaker.list;

import androidx.appcompat.widget.PopupMenu;

class ItemMenuDismissListener implements PopupMenu.OnDismissListener {

	/**
	 * This field holds a reference to the adapter that contains this ItemMenuDismissListener.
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
	 * Creates a new ItemMenuDismissListener specifying the adapter that owns the
	 * 	ItemMenuDismissListener, and the item for which the dismiss listener will
	 * 	be created.
	 *
	 * @param controller	Adapter where the ItemMenuDismissListener will be created.
	 * @param item			Item for which the menu item dismiss listener is attached.
	 * @param position		Item's current position in the adapter.
	 */
	ItemMenuDismissListener(ModularListAdapter controller, SpeakerListItem item, int position) {

		this.controller = controller;
		this.item = item;
		this.position = position;
	}


	/**
	 * This method is called when the menu is dismissed.
	 *
	 * @param mp the dismissed popup menu.
	 */
	@Override
	public void onDismiss(PopupMenu mp) {

		// The callback runs before popupMenu is cleared, so onMenuDismissed still sees the
		// adapter's popupMenu. After the next line, ItemMenuClickListener treats the menu as gone.
		this.controller.menuListener.onMenuDismissed(mp, this.item, this.position);
		this.controller.popupMenu = null;
	}
}
