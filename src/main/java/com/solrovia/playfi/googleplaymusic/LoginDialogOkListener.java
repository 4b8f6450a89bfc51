/*
 * Closes the login activity from a dialog's positive button, but only once the login helper
 * reports success; the other buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginDialogOkListener implements DialogInterface.OnClickListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginDialogOkListener(GooglePlayLoginFragmentActivity activity) {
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
			if (activity.loginHelper.isSuccessful()) {
				// Result code 673 is set before finish; when isSuccessful is false the click
				// leaves the activity as it is.
				activity.setResult(673);
				activity.finish();
			}
			break;
		}
	}

}
