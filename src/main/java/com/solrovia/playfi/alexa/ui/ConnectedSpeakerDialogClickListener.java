/*
 * Dialog button handler that starts the Alexa sign-out task on the settings fragment, whatever
 * button index it receives.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

class ConnectedSpeakerDialogClickListener implements DialogInterface.OnClickListener {

    final AlexaSettingsFragment fragment;

    ConnectedSpeakerDialogClickListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignOutAlexaTask2();
    }
}
