/*
 * onKey returns true just for a search-key event with repeat count zero, and false for every other
 * event. The dialog therefore handles everything except that first press.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyDialogListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    MenuKeyDialogListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consume the first press of the search key
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
