/*
 * Consumes the first search-key press on the add-album-to-playlist dialog so it has no effect;
 * repeats and every other key fall through to default handling.
 */
package com.solrovia.playfi.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AddAlbumToPlaylistKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true; // pretend we handled it
        } else {
            return false; // let Android have it
        }
    }
}
