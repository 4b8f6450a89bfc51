/*
 * Key listener for the playback progress dialog that consumes the search key, so that key has no
 * effect while the dialog is open; every other key is left unhandled.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final DropboxMainMenuFragment fragment;

    SearchKeyListener(DropboxMainMenuFragment parent) {
		this.fragment = parent;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
