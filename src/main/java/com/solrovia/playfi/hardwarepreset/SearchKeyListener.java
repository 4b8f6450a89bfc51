package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/*
 * SearchKeyListener consumes the first press of the search key on a dialog
 * so it does not open the system wide search action.
 *
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetStereoSelectFragment fragment;

    SearchKeyListener(HardwarePresetStereoSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first search key event (repeat count 0) is consumed. Other keys and repeated
        // search events return false and go on to default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
