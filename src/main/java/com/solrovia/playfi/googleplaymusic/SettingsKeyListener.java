/*
 * Key listener for the settings dialog that consumes every key, dismissing the dialog when back is
 * pressed.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SettingsKeyListener implements DialogInterface.OnKeyListener {

	final GooglePlayMusicSettingsFragmentActivity activity;

	SettingsKeyListener(GooglePlayMusicSettingsFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consume the search key; the back key dismisses the dialog
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
		}
		// Reached for back and for all other keys, so keys besides search and back are swallowed
		// too.
		return true;
	}

}
