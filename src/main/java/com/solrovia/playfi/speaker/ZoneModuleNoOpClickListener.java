/*
 * Dialog button listener that does nothing, so a press has no effect beyond the dialog's own
 * handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneModuleNoOpClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleNoOpClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
