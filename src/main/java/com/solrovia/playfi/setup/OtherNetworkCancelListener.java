/*
 * Dialog button handler whose onClick does nothing, so the button only lets the dialog close.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class OtherNetworkCancelListener implements DialogInterface.OnClickListener
{
    final SetupOtherNetworkActivity activity;

    OtherNetworkCancelListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
