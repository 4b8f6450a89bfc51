package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog
 */
class MultiLoginCancelListener implements DialogInterface.OnClickListener {

    //the error dialog
    final RhapsodyErrorDialogFragment dialog;

    /**
     * Constructor
     *
     * @param theDialog - the error dialog
     */
    MultiLoginCancelListener(RhapsodyErrorDialogFragment theDialog) {
        dialog = theDialog;
    }

    /**
     * The dialog parameter shadows the field, so this dismisses the DialogInterface passed in, not
     * the stored fragment.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
