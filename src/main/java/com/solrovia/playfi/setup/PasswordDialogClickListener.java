package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * <p>
 * Dialog button listener that takes no action.
 * </p>
 */
class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    final SetupEnterPasswordActivity activity;

    PasswordDialogClickListener(SetupEnterPasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * The body is empty, so a click on this button has no effect beyond the dialog's own handling.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
