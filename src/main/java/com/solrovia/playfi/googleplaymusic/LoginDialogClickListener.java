/*
 * Handles the login dialog's buttons. When which is -4 or -2, the input field is cleared and
 * focused again. On BUTTON_POSITIVE, the login is submitted and the action bar shown only if the
 * terms are accepted or not required; otherwise the field is reset. Any other value does nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;

    LoginDialogClickListener(GooglePlayLoginFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((which != -4) && (which != -2)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (activity.termsAccepted || !activity.termsRequired) {
                    activity.submitLogin();
                    activity.getSupportActionBar().show();
                } else {
                    // Reset Fields
                    activity.inputField.setText("");
                    activity.inputField.requestFocus();
                }
            }
        } else {
            // Reset Fields
            activity.inputField.setText("");
            activity.inputField.requestFocus();
        }
    }
}
