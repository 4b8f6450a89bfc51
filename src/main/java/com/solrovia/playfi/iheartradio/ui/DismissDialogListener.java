/*
 * Dismisses whichever dialog delivered the button click, taking that dialog from the callback
 * rather than from the stored fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment fragment;

    DismissDialogListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
