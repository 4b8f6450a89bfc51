package com.solrovia.playfi.soundmachine.ui.password;

import android.view.View;

import i.a.a.b.f_2;

class ResetPasswordClickListener implements View.OnClickListener {

    final ResetPasswordFragment fragment;

    ResetPasswordClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String username = fragment.usernameEditText.getText().toString();

        // Nothing happens unless f_2.c accepts the username.
        if (f_2.c(username)) {
            // Hides the keyboard before the confirmation dialog appears.
            if (fragment.inputMethodManager.isActive()) {
                fragment.inputMethodManager.hideSoftInputFromWindow(fragment.usernameEditText.getWindowToken(), 0);
            }
            new Thread(new ResetPasswordRunnable(this, username)).start();
            // Shown right after the thread starts, without waiting for the reset result.
            fragment.showResetPasswordDialog();
        }
    }
}
