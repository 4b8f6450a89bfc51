package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing beyond letting the dialog close.
 */
class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetFragment2 host;

    DialogNoOpClickListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    /**
     * An alert button dismisses its dialog after the click, so an empty body is enough.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //No-op listener just for use to dismiss an alert.
    }
}
