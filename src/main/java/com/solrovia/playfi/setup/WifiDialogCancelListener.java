/*
 * Cancel-button handler for the wrong-network dialog on the WPS-failure screen. onClick takes no
 * action, so the button press only closes the dialog and the user stays on that screen.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class WifiDialogCancelListener implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailClickListener owner;

    //############################################################################
    // Constructor
    //############################################################################

    WifiDialogCancelListener(SetupWpsConnectionFailClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
