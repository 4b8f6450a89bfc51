/*
 * Treats the notification or back key on the preset login dialog as a cancel: it broadcasts a
 * login-cancelled action, closes the dialog and consumes the key.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

class LoginDialogKeyListener implements DialogInterface.OnKeyListener {

    final PresetLoginDialogFragment owner;

    LoginDialogKeyListener(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_NOTIFICATION || keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
            owner.broadcastManager.sendBroadcast(intent);
            dialog.dismiss();
            return true;
        }
        // Any other key returns false, so the dialog handles it normally.
        return false;
    }

}
