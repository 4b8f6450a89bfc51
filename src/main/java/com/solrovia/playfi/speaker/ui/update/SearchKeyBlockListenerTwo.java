/*
 * Dialog key listener that blocks a fresh search-key press and lets repeats and every other key
 * reach the dialog.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlockListenerTwo implements DialogInterface.OnKeyListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	SearchKeyBlockListenerTwo(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}


/**
 * Only the combination of search key code and zero repeat count yields true, meaning handled.
 */
@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consume a physical search key press
		return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
	}
}
