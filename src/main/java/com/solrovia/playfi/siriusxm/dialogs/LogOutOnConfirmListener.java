package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handler for when the user clicks the confirm button on the log out dialog.
 */
class LogOutOnConfirmListener implements DialogInterface.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;

    LogOutOnConfirmListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The intent is built and passed to localBroadcastManager.a before the dialog is closed.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.log_out");
        mWrapper.localBroadcastManager.sendBroadcast(intent);
        mWrapper.dismiss();
    }
}
