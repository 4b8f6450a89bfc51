package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * Click handler of a dialog shown by SetupPowerOnActivity that does nothing.
 */
class PowerOnDismissListener implements DialogInterface.OnClickListener {

    final SetupPowerOnActivity activity;

    PowerOnDismissListener(SetupPowerOnActivity activity){
        this.activity = activity;
    }

    /**
     * Has no effect of its own; the stored activity is never read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
