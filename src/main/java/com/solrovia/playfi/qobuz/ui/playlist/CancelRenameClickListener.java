/*
 * Handles the rename dialog's negative button by setting the owning fragment's playlistName to an
 * empty string, so the previously held name is dropped.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;

class CancelRenameClickListener implements DialogInterface.OnClickListener {
      final PlaylistEditDialogFragment dialog;

      CancelRenameClickListener(final PlaylistEditDialogFragment dialog) {
         this.dialog = dialog;
      }

      @Override
      public void onClick(DialogInterface dialog1, int which) {
         dialog.playlistName = "";
      }
   }
