/*
 * Lets the keyboard submit the login form: a done or go action, or an Enter key press, cancels any
 * running login task, rereads both fields and starts a new login when both have text.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.philips.playfi.R;
import org.apache.commons.lang3.StringUtils;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginEditorActionListener(GooglePlayLoginFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Ignore the "previous" action
		if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
			// Returning false leaves the previous action to the default handling.
			return false;
		}
		// Respond only to certain actions
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			// Cancel any task that is currently running
			if (activity.loginTask != null) {
				// The earlier attempt is cancelled before the new task replaces it in loginTask.
				activity.loginTask.cancel(true);
			}

			activity.username = activity.usernameField.getText().toString();
			activity.password = activity.passwordField.getText().toString();

			// Validate the user input
			if (StringUtils.isEmpty(activity.password) || StringUtils.isEmpty(activity.username)) {
				activity.showError(R.string.User_Name_Or_Password_Is_Not_Valid);
				// Returns true even on invalid input, so the action is consumed and only the error
				// shows.
				return true;
			}

			// Launch the task to do the actual login
			activity.loginTask = activity.new LoginTask();
			activity.loginTask.execute(activity.username, activity.password);
		}

		// Every action other than previous is reported as handled, including ones that start
		// nothing, such as a next action.
		return true;
	}

}
