/*
 * Dialog confirm handler that reloads the stereo setting fragment's current device through its
 * loadDevice method.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    ConfirmClickListener(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.loadDevice(fragment.device);
    }
}
