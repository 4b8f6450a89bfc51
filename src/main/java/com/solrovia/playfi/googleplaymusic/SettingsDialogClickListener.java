/*
 * Closes the settings activity from a dialog's positive button, but only once its settings
 * validator passes; the other buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class SettingsDialogClickListener implements DialogInterface.OnClickListener {

	final GooglePlayMusicSettingsFragmentActivity activity;

	SettingsDialogClickListener(GooglePlayMusicSettingsFragmentActivity activity) {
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
			if (activity.settingsValidator.isValid()) {
				// Result code 673 is set before finish; when isValid is false the click leaves the
				// activity open.
				activity.setResult(673);
				activity.finish();
			}
			break;
		}
	}
}
