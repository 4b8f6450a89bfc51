package com.solrovia.playfi.linein.ui.dialog;

import androidx.appcompat.app.k;

/**
 * Dismisses the dialog passed in at construction and holds no other state.
 */
public class DialogDismisser {

    private final k dialog;

    public DialogDismisser(k dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
