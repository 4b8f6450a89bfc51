/*
 * Wraps one AlertDialog so callers can close it later through dismissDialog without holding the
 * dialog itself.
 */
package com.solrovia.playfi.linein.ui.dialog;

import androidx.appcompat.app.AlertDialog;

public class DialogDismisser {

    private final AlertDialog dialog;

    public DialogDismisser(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
