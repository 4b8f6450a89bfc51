/*
 * Click listener for a login activity dialog: only the positive button calls the activity's
 * onDialogConfirmed, while the negative button and the -4 cancel code that DialogKeyListener3
 * sends on back do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginDialogClickListener3 implements DialogInterface.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;

    LoginDialogClickListener3(GooglePlayLoginFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.onDialogConfirmed();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case -4:
                break;
        }
    }
}
