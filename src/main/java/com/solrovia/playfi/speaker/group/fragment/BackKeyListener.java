/*
 * Dialog key listener for PlayFiGroupSelectDeviceFragment that consumes the first press of the
 * search key, so the dialog does not act on it, while repeats and every other key return false and
 * get default handling.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final PlayFiGroupSelectDeviceFragment fragment;

    BackKeyListener(PlayFiGroupSelectDeviceFragment fragment) {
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
