package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

/**
 * Resumes the Rhapsody service in the background
 */
class MultiLoginOkListener implements DialogInterface.OnClickListener {

    //the error dialog
    final RhapsodyErrorDialogFragment dialog;

    /**
     * Constructor
     *
     * @param theDialog - the error dialog
     */
    MultiLoginOkListener(RhapsodyErrorDialogFragment theDialog) {
        dialog = theDialog;
    }

    /**
     * Each click starts a new thread for the resume; the next call runs without waiting for it.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        //resume the service on a background thread
        new Thread(new RhapsodyRefreshRunnable(this)).start();
        dialog.dismiss();
    }

}
