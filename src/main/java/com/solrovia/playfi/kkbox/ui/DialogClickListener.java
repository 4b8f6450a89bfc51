/*
 * Starts a logout when a dialog button is clicked, and then cancels that dialog.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;

/**
 * Starts the logout task and cancels the dialog.
 **/
class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    final KKBoxActivity activity;

    DialogClickListener(KKBoxActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {

        // The LogoutTask is an inner class, so it is created through the activity and executed
        // with no arguments.
        activity.new LogoutTask().execute(new Void[0]);
        dialog.cancel();
    }
}
