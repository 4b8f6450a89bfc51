/*
 * Consumes only the first press of the search key, with repeat count zero, so dialogs ignore it;
 * held repeats and other keys pass through.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    final DlnaContentFragment fragment;

    SearchKeyListener(DlnaContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
