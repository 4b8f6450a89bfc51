/*
 * Dialog button listener whose click handler does nothing beyond what the dialog itself does when
 * a button is pressed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    EmptyDialogClickListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
