/*
 * Dialog button handler with an empty click body; it stores the connect listener it was created
 * for but never reads it.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final OneDeviceDetectedConnectClickListener holder;

    NoOpDialogClickListener(OneDeviceDetectedConnectClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
