/*
 * Dialog button handler that does nothing on click; the stored activity reference is kept but
 * never read here.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class DevicesNotFoundDismissListener implements DialogInterface.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundDismissListener(SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //noop
    }
}
