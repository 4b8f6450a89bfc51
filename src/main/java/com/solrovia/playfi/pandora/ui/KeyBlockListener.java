package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockListener implements DialogInterface.OnKeyListener {

    final PandoraAlertDialogFragment owner;

    KeyBlockListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Returning true consumes the key, so search and back never reach the dialog; all other keys
     * pass through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Prevent the search and back keys from dismissing Pandora alert dialogs.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }

}
