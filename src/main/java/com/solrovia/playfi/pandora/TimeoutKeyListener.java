package com.solrovia.playfi.pandora;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An implementation of an OnKeyListener used to trap dialog inputs.
 */
class TimeoutKeyListener implements DialogInterface.OnKeyListener {
	//**********************************************************************************************************
	// Instance Variables
	//**********************************************************************************************************
	final PandoraPlaybackTimeoutDialogActivity activity;

	//**********************************************************************************************************
	// Constructor
	//**********************************************************************************************************
	/**
	 * Constructs a new Key Listener.
	 * @param activity The activity to reference.
	 */
	TimeoutKeyListener(PandoraPlaybackTimeoutDialogActivity activity) {
		// onKey consumes only the first press of the search key (repeat count 0). Every other key,
		// and held repeats of search, return false and keep the dialog's default handling.
		this.activity = activity;
	}

	//**********************************************************************************************************
	// Semi-Public Methods - Overridden DialogInterface.OnKeyListener Methods
	//**********************************************************************************************************
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// consume the first press of the search key
		return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
	}
}
