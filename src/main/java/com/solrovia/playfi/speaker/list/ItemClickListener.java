package com.solrovia.playfi.speaker.list;

import android.view.View;

/**
 * Opens the item's context menu through the adapter when the row is clicked.
 */
class ItemClickListener implements View.OnClickListener {

	/**
	 * This field holds a reference to the adapter that contains this ItemClickListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the item that is displayed to the user and handed to the adapter when
	 * 	clicked.
	 */
	final SpeakerListItem item;
	
	/**
	 * This is the item's current position in the adapter.
	 */
	final int position;
	

	/**
	 * Creates a new ItemClickListener specifying the adapter that owns the
	 * 	ItemClickListener, and the item to which the ItemClickListener
	 * 	will be attached.
	 *
	 * @param controller	Adapter where the ItemClickListener will be created.
	 * @param item			Item to which the ItemClickListener will be attached.
	 * @param position		Position of the item to which the ItemClickListener will
	 * 						be attached.
	 */
	ItemClickListener(ModularListAdapter controller, SpeakerListItem item, int position) {
		
		this.controller = controller;
		this.item = item;
		// The position is the one given at creation and is never refreshed. It matches the adapter
		// only while the list stays unchanged.
		this.position = position;
	}
	
	
	/**
	 * This method corresponds to the onClick method of an Android OnClickListener.
	 */
	public void onClick(View v) {

		controller.showContextMenu(v, item, position);
	}
}
