package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

/**
 * Dismisses the error dialog
 */
class NetworkErrorCancelListener implements  DialogInterface.OnClickListener{

    //the associated dialog
    final RhapsodyErrorDialogFragment dialog;

    /**
     * Constructor
     *
     * @param theDialog - the associated dialog fragment
     */
    NetworkErrorCancelListener(RhapsodyErrorDialogFragment theDialog) {
        dialog = theDialog;
    }

    /**
     * The parameter shadows the field, so dismiss acts on the DialogInterface passed in.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
