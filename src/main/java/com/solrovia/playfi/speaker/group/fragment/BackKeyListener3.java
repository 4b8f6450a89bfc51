/*
 * Consumes the initial search key press sent to a PlayFiGroupSelectDeviceFragment dialog, with
 * repeat count zero. It returns false for repeats and any other key, so the dialog handles those
 * as usual.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener3 implements DialogInterface.OnKeyListener {

    final PlayFiGroupSelectDeviceFragment fragment;

    BackKeyListener3(PlayFiGroupSelectDeviceFragment fragment) {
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
