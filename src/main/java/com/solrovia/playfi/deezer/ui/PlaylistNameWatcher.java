package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * This watcher enables or disables the positive button depending on the entered playlist name.
 */
class PlaylistNameWatcher implements TextWatcher {

    final AddToPlaylistDialogFragment dialog;
    final AppCompatEditText input;

    PlaylistNameWatcher(AddToPlaylistDialogFragment dialog, AppCompatEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, so the positive button is enabled exactly while StringUtils.isNotBlank
        // returns true for the current text.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(input.getText().toString())) {
            dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            // Below Lollipop the button's look is also set by hand: half alpha when disabled, full
            // alpha again when enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
            }
        } else {
            dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore
    }
}
