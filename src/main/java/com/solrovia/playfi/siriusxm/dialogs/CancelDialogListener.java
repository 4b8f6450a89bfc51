package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the user clicks the cancel button.
 */
class CancelDialogListener implements  DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    CancelDialogListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses cancel rather than dismiss, so any registered cancel listener also runs.
        dialog.cancel();
    }
}
