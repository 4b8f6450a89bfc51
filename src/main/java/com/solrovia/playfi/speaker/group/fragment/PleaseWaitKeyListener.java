/*
 * Key listener for GroupNameFragment's progress dialog. It consumes only the first search key
 * press and returns false for repeats and every other key.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {

    final GroupNameFragment fragment;

    PleaseWaitKeyListener(GroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else {
            return false;
        }
    }

}
