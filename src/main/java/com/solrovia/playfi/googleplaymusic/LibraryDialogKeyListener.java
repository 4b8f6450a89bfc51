/*
 * Key listener that consumes back and search on every action, so neither key reaches the dialog.
 * Other keys pass through.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LibraryDialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayMyLibraryFragmentActivity activity;

    LibraryDialogKeyListener(GooglePlayMyLibraryFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
