/*
 * Consumes the back and search keys in the settings dialog by returning true for them; every other
 * key returns false and gets normal handling.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SettingsKeyFilter implements DialogInterface.OnKeyListener {

	final GooglePlayMusicSettingsFragmentActivity activity;

	SettingsKeyFilter(GooglePlayMusicSettingsFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
	}

}
