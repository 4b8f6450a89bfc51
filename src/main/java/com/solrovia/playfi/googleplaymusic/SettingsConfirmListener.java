/*
 * Calls the settings activity's applySettings when the dialog's positive button is pressed; the
 * neutral and negative buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class SettingsConfirmListener implements DialogInterface.OnClickListener {

	final GooglePlayMusicSettingsFragmentActivity activity;

	SettingsConfirmListener(GooglePlayMusicSettingsFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;

		case DialogInterface.BUTTON_POSITIVE:
			activity.applySettings();
			break;
		}
	}
}
