package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the cancel button is clicked on the dialog.
 */
class CancelOnClickListener implements DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    CancelOnClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel runs any cancel listener first, then the dialog is dismissed.
        dialog.cancel();
    }
}
