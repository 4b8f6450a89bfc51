/*
 * On a button click, sends a local log-out broadcast through the owner's broadcast manager, then
 * dismisses the owning dialog.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handler for when the user decides to log out.
 */
class LogOutIntentListener implements DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    LogOutIntentListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // Only receivers registered on the same local broadcast manager for exactly this action
        // get the intent.
        intent.setAction("com.solrovia.playfi.siriusxm.log_out");
        mWrapper.localBroadcastManager.sendBroadcast(intent);
        mWrapper.dismiss();
    }
}
