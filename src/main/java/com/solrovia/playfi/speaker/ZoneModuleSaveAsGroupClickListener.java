/*
 * Opens the owner zone module's save-as-group dialog on any button press; which button was pressed
 * is ignored.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneModuleSaveAsGroupClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleSaveAsGroupClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showSaveAsGroupDialog();
    }
}
