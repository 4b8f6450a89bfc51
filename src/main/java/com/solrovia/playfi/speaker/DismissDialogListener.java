/*
 * Dialog button handler that clears the fragment's reference to its no-speakers dialog, whichever
 * button was pressed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    DismissDialogListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.noSpeakersDialog = null;
    }
}
