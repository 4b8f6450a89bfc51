/*
 * Hides the soft keyboard of the owning favorite dialog when that dialog is canceled, for example
 * by a button that calls cancel().
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the SiriusXM favorite dialog is canceled.
 */
class SiriusXmCancelListener implements DialogInterface.OnCancelListener {

    private final SiriusXmFavoriteDialog mWrapper;

    SiriusXmCancelListener(SiriusXmFavoriteDialog thisWrapper) {
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mWrapper.hideKeyboard();
    }

}
