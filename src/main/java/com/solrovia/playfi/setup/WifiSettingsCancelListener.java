package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * Negative button for the not-connected-to-router dialog. The empty body means cancelling just
 * closes the dialog.
 */
class WifiSettingsCancelListener implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailClickListener owner;

    //############################################################################
    // Constructor
    //############################################################################

    WifiSettingsCancelListener(SetupWpsConnectionFailClickListener owner) {
        this.owner = owner;
    }

    //OnClick listener for dialog (cancel button)
    //this dialogue is presented if you are not connected to a router wireless connection
    //if not, we give the ability for the user to cancel this dialogue
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
