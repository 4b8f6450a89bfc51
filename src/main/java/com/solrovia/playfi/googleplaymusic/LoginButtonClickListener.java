/*
 * Validates the login form on click and, only when both fields have text, starts a login task with
 * the captured credentials.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import org.apache.commons.lang3.StringUtils;

class LoginButtonClickListener implements View.OnClickListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginButtonClickListener(GooglePlayLoginFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Capture the entered credentials
		this.activity.username = this.activity.usernameField.getText().toString();
		// The values are kept on the activity rather than in locals because other listeners, such
		// as the retry dialog, read them from there.
		this.activity.password = this.activity.passwordField.getText().toString();

		// Validate the user input
		if (StringUtils.isEmpty(this.activity.password) && StringUtils.isEmpty(this.activity.username)) {
			// Both fields empty: a short toast asks for a username and password, and no login
			// starts.
			CharSequence text = this.activity.getResources().getString(R.string.Please_Enter_Valid_Username_And_Password);
			Toast toast = Toast.makeText(this.activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// Exactly one empty, for example username "a" with password "", passes the first check and
		// shows the login failed error instead.
		if (StringUtils.isEmpty(this.activity.password) || StringUtils.isEmpty(this.activity.username)) {
			this.activity.showError(R.string.Login_Failed_Message);
			return;
		}

		// Launch the task to do the actual login
		this.activity.loginTask = this.activity.new LoginTask();
		// A new LoginTask is made per attempt and stored on the activity, where the editor
		// listener can cancel it.
		this.activity.loginTask.execute(this.activity.username, this.activity.password);
	}

}
