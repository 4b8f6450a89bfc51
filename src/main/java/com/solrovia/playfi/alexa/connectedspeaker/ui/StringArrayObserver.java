/*
 * Observer for debug info on the stereo setting fragment. It stores a non-null array and refreshes
 * the settings list on every change, so a null value still redraws the list with the previous
 * array.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import androidx.lifecycle.Observer;

class StringArrayObserver implements Observer<String[]> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    StringArrayObserver(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String[] debugInfo) {
        if (debugInfo != null) {
            fragment.debugInfo = debugInfo;
        }
        fragment.refreshSettingsList();
    }
}
