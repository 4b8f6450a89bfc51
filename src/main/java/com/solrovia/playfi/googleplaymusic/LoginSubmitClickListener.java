/*
 * Submits the login form from a click, rereading only the password field and pairing it with the
 * username already stored on the activity.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.philips.playfi.R;
import org.apache.commons.lang3.StringUtils;

class LoginSubmitClickListener implements View.OnClickListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginSubmitClickListener(GooglePlayLoginFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Capture the entered password
		this.activity.password = this.activity.passwordField.getText().toString();

		// Nothing happens while both fields are empty
		if (!StringUtils.isEmpty(this.activity.password) || !StringUtils.isEmpty(this.activity.username)) {
			// Both filled starts a new LoginTask; exactly one filled, for example username "a" and
			// password "", shows the invalid-credentials error.
			if (!StringUtils.isEmpty(this.activity.password) && !StringUtils.isEmpty(this.activity.username)) {
				// Launch the task to do the actual login
				this.activity.loginTask = this.activity.new LoginTask();
				this.activity.loginTask.execute(this.activity.username, this.activity.password);
			} else {
				activity.showError(R.string.User_Name_Or_Password_Is_Not_Valid);
			}
		}
	}

}
