/*
 * Handles the rename dialog's Save button by starting a RenamePlaylistTask with the typed text and
 * the fragment's playlist.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

class RenamePlaylistClickListener implements DialogInterface.OnClickListener {
      final PlaylistEditDialogFragment dialog;
      final EditText input;

      RenamePlaylistClickListener(final PlaylistEditDialogFragment dialog, final EditText input) {
         this.dialog = dialog;
         this.input = input;
      }

      @Override
      public void onClick(DialogInterface dialog1, int which) {
         // Empty text or text equal to the held name starts no task, so saving "Mix" unchanged
         // sends nothing.
         if (input.getText().toString().length() > 0 && !input.getText().toString().equals(dialog.playlistName)) {
            dialog.playlistName = "";
            dialog.new RenamePlaylistTask(input.getText().toString(), dialog.playlist).execute();
         }
      }
   }
