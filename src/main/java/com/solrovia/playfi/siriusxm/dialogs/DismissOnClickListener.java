package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the user clicks the button to dismiss the dialog
 */
class DismissOnClickListener implements DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    DismissOnClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses dismiss rather than cancel, so only dismiss listeners run, not cancel listeners.
        dialog.dismiss();
    }
}
