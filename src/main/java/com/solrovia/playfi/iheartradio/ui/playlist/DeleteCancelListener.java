/*
 * Clicking the negative button of the delete confirmation runs an empty handler, so the dialog
 * just closes without sending any delete request.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.DialogInterface;

/**
 * Click listener responsible for canceling playlist delete.
 *
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialogFragment dialog;

    DeleteCancelListener(PlaylistEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
