/*
 * Key listener that AlertDialogHelper installs on its non-cancelable dialogs: it consumes the
 * first search press and, for the back key, decides whether the dialog may close.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener3 implements DialogInterface.OnKeyListener {

    final AlertDialogHelper owner;
    final boolean cancelable;
    final DialogInterface.OnClickListener listener;

    DialogKeyListener3(AlertDialogHelper owner, boolean cancelable, DialogInterface.OnClickListener listener) {
        this.owner = owner;
        this.cancelable = cancelable;
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Swallow the first press of the search key.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        // Acting only on non-down events makes one back press cancel once, on release; the event
        // is consumed even when the dialog is not cancelable, so back never closes it then.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
            // If cancelable, report the cancel (-4) to the listener and dismiss the dialog.
            if (cancelable) {
                listener.onClick(dialog, -4);
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }
}
