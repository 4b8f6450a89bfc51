package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

/**
 * Show listener used to set the create button state.
 */
class ButtonStateShowListener implements DialogInterface.OnShowListener {
    final AddToPlaylistDialogFragment dialog;
    final EditText editText;

    ButtonStateShowListener(AddToPlaylistDialogFragment dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface thisDialog) {
        //Run this the first time because Ok button lower alpha is set in text watcher only when text has changed.
        if (org.apache.commons.lang3.StringUtils.isBlank(editText.getText().toString())) {
            // Only the disabling case is handled. When StringUtils.isBlank returns false, the button is left as
            // the builder made it.
            dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        }
    }
}
