package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listens to keys pressed while a dialog is shown. Its {@link #onKey(DialogInterface, int, KeyEvent)} consumes
 * {@link KeyEvent#KEYCODE_BACK} and {@link KeyEvent#KEYCODE_SEARCH}, so these keys do not dismiss the dialog.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final PandoraActivity activity;

    BackKeyListener(PandoraActivity activity) {
        this.activity = activity;
    }

    /**
     * Any other key returns false and keeps its default dialog handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume back and search keys so the dialog stays open.
        return KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode;
    }
}
