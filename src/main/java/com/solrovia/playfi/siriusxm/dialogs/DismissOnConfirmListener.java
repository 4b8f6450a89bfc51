package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when a dialog is confirmed and needs to be dismissed
 */
class DismissOnConfirmListener implements DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    DismissOnConfirmListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Closes through the dialog itself rather than dismissDialog, and cancel listeners are not
        // triggered.
        dialog.dismiss();
    }
}
