package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * Click handler of the Wi-Fi dialog that does nothing.
 */
class WifiDialogNeutralListener implements DialogInterface.OnClickListener {
    final MultipleDevicesNextClickListener owner;

    WifiDialogNeutralListener(MultipleDevicesNextClickListener owner){
        this.owner = owner;
    }

    /**
     * Has no effect of its own; owner is stored but never read.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
