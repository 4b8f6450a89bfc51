/*
 * Key listener that StereoChooseNameFragment sets on its progress dialog so the search key is
 * consumed there.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Search key listener for a progress dialog.
 */
class ChooseNameSearchKeyListener implements DialogInterface.OnKeyListener {
    final StereoChooseNameFragment fragment;
    
    ChooseNameSearchKeyListener(StereoChooseNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True only for the search key with repeat count zero; repeats and other keys fall through
        // to default handling.
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
