/*
 * Hides the soft keyboard of the owning favorite dialog whenever that dialog is dismissed,
 * whichever button or key closed it.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the favorite selection dialog is dismissed.
 */
class DismissCancelListener implements  DialogInterface.OnDismissListener {
    private final SiriusXmFavoriteDialog mWrapper;

    DismissCancelListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        mWrapper.hideKeyboard();
    }
}
