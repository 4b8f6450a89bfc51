/*
 * Any button of the dialog it is attached to pops back to the Alexa fragment, since which is
 * ignored.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;

class DialogButtonClickListener implements DialogInterface.OnClickListener {
    private final AlexaConnectedSpeakerSetupFragment owner;

    DialogButtonClickListener(AlexaConnectedSpeakerSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.popToAlexaFragment();
    }
}
