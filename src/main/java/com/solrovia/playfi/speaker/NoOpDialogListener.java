package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 * Does nothing when a button is clicked.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * Kept so the listener is tied to a fragment; onClick never reads it.
     */
    final ModuleFragment fragment;

    NoOpDialogListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //no op
    }

}
