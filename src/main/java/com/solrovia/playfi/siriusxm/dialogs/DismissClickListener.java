package com.solrovia.playfi.siriusxm.dialogs;

import android.view.View;

/**
 * Handler for when the user clicks on the dismiss button
 */
class DismissClickListener implements View.OnClickListener{

    private final SiriusXmFavoriteDialog mWrapper;

    DismissClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; no choice or favorite is stored.
        mWrapper.dismiss();
    }
}
