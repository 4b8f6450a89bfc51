package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Handler for the button that declines; stores the choice when the check box is checked, then closes the dialog.
 */
class ClearFavoriteOnConfirmListener implements DialogInterface.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;
    private final CheckBox neverShowAgainCheckBox;

    ClearFavoriteOnConfirmListener(SiriusXmFavoriteDialog thisWrapper, CheckBox neverShowAgainCheckBox){
        this.mWrapper = thisWrapper;
        this.neverShowAgainCheckBox = neverShowAgainCheckBox;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The choice is stored as false only when the box is ticked. If it is unticked, nothing is
        // written and any earlier remembered choice stays as it was.
        if(neverShowAgainCheckBox.isChecked()){
            mWrapper.siriusXmManager.setReady(false);
        }
        // The dialog closes whether or not a choice was stored.
        mWrapper.dismiss();

    }
}
