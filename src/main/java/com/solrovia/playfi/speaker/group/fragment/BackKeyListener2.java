/*
 * Key listener for a PlayFiGroupSelectDeviceFragment dialog. It returns true only for the first,
 * non-repeated search key press, which stops that press, and passes repeats and all other keys on
 * by returning false.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener2 implements DialogInterface.OnKeyListener {

    final PlayFiGroupSelectDeviceFragment fragment;

    BackKeyListener2(PlayFiGroupSelectDeviceFragment fragment) {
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
