/*
 * Handles the app-missing alert: OK sets exitRequested and calls exitLogin on the activity,
 * reached through the launching click listener, while the negative button and the -4 back cancel
 * leave the login screen open.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class PlayStoreInstallDialogListener implements DialogInterface.OnClickListener {

    final PlayMusicLaunchClickListener owner;

    PlayStoreInstallDialogListener(PlayMusicLaunchClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.activity.exitRequested = true;
                owner.activity.exitLogin();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case -4:
                break;
        }
    }
}
