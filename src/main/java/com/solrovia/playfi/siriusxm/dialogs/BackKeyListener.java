/*
 * Handles key presses on the favorite dialog: a first search press hides the keyboard, and a back
 * key event other than the press-down hides the keyboard and closes the dialog, unless the stored
 * error code marks an unsupported partner.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;

/**
 * Handler for when the user clicks the back button.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    private final SiriusXmFavoriteDialog mWrapper;

    BackKeyListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //hide keyboard
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            mWrapper.hideKeyboard();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            // The dialog stays open for an unsupported partner
            if (mWrapper.errorCode != SiriusXmStatus.UNSUPPORTED_PARTNER) {
                mWrapper.hideKeyboard();
                dialog.dismiss();
            }
            // Returning true consumes the back event even when the dialog stays open, so default
            // back handling cannot close it.
            return true;
        }
        // Other keys, and the back press-down itself, go to default handling.
        return false;
    }
}
