package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler that runs the SDK calls on a background thread and closes the dialog.
 */
class LogOutThreadListener implements DialogInterface.OnClickListener {

    final SiriusXmFavoriteDialog owner;

    LogOutThreadListener(SiriusXmFavoriteDialog thisWrapper){
        this.owner = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The SDK calls run on a new thread, so the dialog closes without waiting for them.
        new Thread(new LogOutOnErrorRunnable(this)).start();
        owner.dismiss();
    }
}
