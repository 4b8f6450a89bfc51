/*
 * Handles the keyboard action from the password field on the login screen. On done, go or Enter
 * key-down, it cancels any login still running, reads the password, and either shows an error or
 * starts a new LoginTask with the user name and password.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.philips.playfi.R;

class LoginEditorActionListener2 implements TextView.OnEditorActionListener {
    final GooglePlayLoginFragmentActivity activity;

    LoginEditorActionListener2(GooglePlayLoginFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            // Returning false leaves the previous action to the default editor handling.
            return false;
        } else if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (activity.loginTask != null) {
                // Any earlier login is cancelled before a new one can be started.
                activity.loginTask.cancel(true);
            }

            activity.password = activity.passwordField.getText().toString();

            // When StringUtils.isBlank holds for either the password or the user name, a message is
            // shown and no task starts.
            if (org.apache.commons.lang3.StringUtils.isBlank(activity.password) || org.apache.commons.lang3.StringUtils.isBlank(activity.username)) {
                activity.showError(R.string.User_Name_Or_Password_Is_Not_Valid);
            } else {

                activity.loginTask = activity.new LoginTask();
                activity.loginTask.execute(activity.username, activity.password);

            }
        }
        // Every other action, matched or not, is reported as consumed.
        return true;
    }
}
