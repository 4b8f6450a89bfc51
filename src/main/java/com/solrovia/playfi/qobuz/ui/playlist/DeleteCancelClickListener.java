/*
 * Handles the delete dialog's negative button; the click does nothing, and the alert dialog's own
 * dismissal on a button press closes it.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
      final PlaylistEditDialogFragment dialog;

      DeleteCancelClickListener(final PlaylistEditDialogFragment dialog) {
         this.dialog = dialog;
      }

      @Override
      public void onClick(DialogInterface dialog1, int which) {
         // Do nothing
      }
   }
