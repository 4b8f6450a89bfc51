/*
 * When the reset button is tapped, this listener hides the keyboard and starts the reset request
 * on a new thread. It asks for the "sent" dialog at once, without waiting for the request's
 * outcome.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import android.view.View;

import org.apache.commons.lang3.StringUtils;

class ResetPasswordClickListener implements View.OnClickListener {

    final ResetPasswordFragment fragment;

    ResetPasswordClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The username is sent as typed, with no trimming.
        String username = fragment.usernameEditText.getText().toString();

        // Nothing happens when the username is blank.
        if (StringUtils.isNotBlank(username)) {
            if (fragment.inputMethodManager.isActive()) {
                fragment.inputMethodManager.hideSoftInputFromWindow(fragment.usernameEditText.getWindowToken(), 0);
            }
            // The request runs off the main thread inside ResetPasswordRunnable.
            new Thread(new ResetPasswordRunnable(this, username)).start();
            fragment.showResetPasswordDialog();
        }
    }
}
