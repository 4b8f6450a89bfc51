/*
 * Dialog key listener that consumes the search key and dismisses the dialog on back. Any other key
 * returns false and is left to the dialog's default handling.
 */
package com.solrovia.playfi;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener{

    final MainActivity activity;

    DialogBackKeyListener(MainActivity a) {
        activity = a;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH ) { return true; }
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            dialog.dismiss();
            return true;
        }

        return false;
    }

}
