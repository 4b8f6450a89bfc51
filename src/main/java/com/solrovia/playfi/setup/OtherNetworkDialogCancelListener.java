/*
 * Empty dialog button handler: pressing the button does nothing beyond the dialog closing itself.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class OtherNetworkDialogCancelListener implements DialogInterface.OnClickListener
{
    final SetupOtherNetworkActivity activity;

    OtherNetworkDialogCancelListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
