/*
 * Dialog key listener bound to the search albums fragment. The boolean it returns tells the dialog
 * whether the key event was consumed.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchDialogKeyListener(GooglePlayMusicSearchAlbumsListFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
