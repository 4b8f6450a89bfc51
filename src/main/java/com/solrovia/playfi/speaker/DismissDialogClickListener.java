package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 * Button listener with no action of its own; the dialog closes through the framework.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;

    DismissDialogClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Dismiss will be done by framework, nothing to do here
    }
}
