package com.solrovia.playfi.iheartradio.ui.playlist;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Class responsible for fielding input into the Playlist name EditBox.
 *
 */
class PlaylistNameWatcher implements TextWatcher {
    final PlaylistEditDialogFragment dialog;

    PlaylistNameWatcher(PlaylistEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // OK is enabled only while StringUtils.isNotBlank accepts the current text. Below Lollipop the alpha is
        // also set, to 1 when enabled and 0.5 when disabled.
        if(org.apache.commons.lang3.StringUtils.isNotBlank(s.toString())){
            dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setAlpha(1f);
            }
        } else {
            dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setAlpha(.5f);
            }
        }
    }
}
