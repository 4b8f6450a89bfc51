/*
 * Sends the stored error code again through the owning dialog's error-intent method, then cancels
 * the dialog.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for when the user clicks the retry button.
 */
class RetryOnClickListener implements DialogInterface.OnClickListener {
    private final SiriusXmFavoriteDialog mWrapper;

    RetryOnClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mWrapper.sendErrorIntent(mWrapper.errorCode);
        // cancel rather than dismiss, so any cancel listener also runs.
        dialog.cancel();
    }
}
