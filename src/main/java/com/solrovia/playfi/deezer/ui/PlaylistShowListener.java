/*
 * Keeps the add-to-playlist dialog from confirming an empty name. When the dialog appears with a
 * blank input, its positive button starts disabled, and on pre-Lollipop devices it is also dimmed.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * This listener configures the start-up of the add-to-playlist dialog.
 */
class PlaylistShowListener implements DialogInterface.OnShowListener {

    final AddToPlaylistDialogFragment dialog;
    final AppCompatEditText input;

    PlaylistShowListener(AddToPlaylistDialogFragment dialog, AppCompatEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Blank means empty or whitespace only. Nothing here enables the button again;
        // PlaylistNameWatcher does that once a name is typed.
        if (org.apache.commons.lang3.StringUtils.isBlank(input.getText().toString())) { // Prevent empty playlist
            dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        }
    }
}
