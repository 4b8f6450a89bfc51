/*
 * Dialog key listener that returns true only for the first search key press, so that press is
 * consumed; repeats and all other keys are left for normal handling.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyDismissListener implements DialogInterface.OnKeyListener {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    SearchKeyDismissListener(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
