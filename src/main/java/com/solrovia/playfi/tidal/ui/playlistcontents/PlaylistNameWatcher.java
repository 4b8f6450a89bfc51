package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher attached to playlist name edit text. This will enable and disable the create button on the dialog based on edit text state.
 */
class PlaylistNameWatcher implements TextWatcher {
    final AddToPlaylistDialogFragment dialog;
    final EditText editText;

    PlaylistNameWatcher(AddToPlaylistDialogFragment dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the positive button always follows the current text: enabled
        // when StringUtils.isBlank returns false, disabled otherwise.
        if (!org.apache.commons.lang3.StringUtils.isBlank(editText.getText().toString())) {
            dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            // Below Lollipop the alpha is also set by hand, 1 when enabled and 0.5 when disabled.
            // From Lollipop on, only the enabled flag changes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
            }
        } else {
            dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        }
    }
}
