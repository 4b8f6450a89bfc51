/*
 * Dialog button handler whose onClick does nothing, so pressing the button just lets the dialog
 * close on its own.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * An onClickListener that does nothing
 */
class DevicesNotFoundCancelClickListener implements DialogInterface.OnClickListener {
    final SetupDevicesNotFoundActivity activity;
    DevicesNotFoundCancelClickListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
