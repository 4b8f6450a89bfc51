/*
 * Retries login from a dialog: the positive button starts a new LoginTask with the username and
 * password already stored on the activity, while neutral and negative do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginDialogClickListener2 implements DialogInterface.OnClickListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginDialogClickListener2(GooglePlayLoginFragmentActivity activity) {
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
			activity.loginTask = activity.new LoginTask();
			// No fields are reread, so the retry uses the credentials the last submit captured.
			activity.loginTask.execute(activity.username, activity.password);
			break;
		}
	}

}
