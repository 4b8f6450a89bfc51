package com.solrovia.playfi.speaker.list;

import android.widget.CompoundButton;

/**
 * Forwards a user's checkbox toggle to the row's root layout click, so a tap on the box and a tap
 * on the row take the same path.
 */
class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * This field holds a reference to the adapter that contains this CheckedChangeListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This field holds a reference to the view holder whose root layout is clicked when
	 * 	the user presses the checkbox.
	 */
	final ModularListAdapter.ViewHolder holder;


	/**
	 * Creates a new CheckedChangeListener specifying the adapter that owns the
	 * 	CheckedChangeListener, and the view holder that the CheckedChangeListener
	 * 	will act upon.
	 *
	 * @param controller	Adapter where the CheckedChangeListener will be created.
	 * @param holder	ViewHolder for the list item where this CheckedChangeListener will
	 * 						be created.
	 */
	CheckedChangeListener(ModularListAdapter controller, final ModularListAdapter.ViewHolder holder) {

		this.controller = controller;
		this.holder = holder;
	}


	/**
	 * Called when the state of the checkbox is changed.
	 *
	 * @param buttonView	The compound button view whose state has changed.
	 * @param isChecked		Whether or not the checkbox is checked.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// isPressed is false for changes made from code, such as setChecked during binding, so
		// those never cause a click. A holder with no root layout is ignored.
		if (buttonView.isPressed() && holder.rootLayout != null) {

			holder.rootLayout.performClick();
		}
	}
}
