/*
 * Dialog button handler that starts the connected speaker sign-out task on the settings fragment,
 * whatever button index it receives.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

class ConnectedSpeakerCancelListener implements DialogInterface.OnClickListener {

    final AlexaSettingsFragment fragment;

    ConnectedSpeakerCancelListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignOutConnectedSpeakerTask2();
    }
}
