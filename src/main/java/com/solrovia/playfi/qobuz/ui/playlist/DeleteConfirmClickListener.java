/*
 * Handles the delete dialog's positive button by starting the owning fragment's inner
 * DeletePlaylistTask for the fragment's current playlistId field.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
      final PlaylistEditDialogFragment dialog;

      DeleteConfirmClickListener(final PlaylistEditDialogFragment dialog) {
         this.dialog = dialog;
      }

      @Override
      public void onClick(DialogInterface dialog1, int which) {
         dialog.new DeletePlaylistTask(dialog.playlistId).execute();
      }
   }
