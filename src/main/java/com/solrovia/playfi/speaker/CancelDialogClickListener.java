/*
 * Leaves a dialog button press with no extra work: onClick is empty, and the owner given to the
 * constructor is only stored.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    CancelDialogClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //No operation, let frame work dismiss
    }
}
