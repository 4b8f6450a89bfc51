/*
 * Cancel-button handler for the group-creation dialog that does nothing of its own when clicked.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class CreateGroupCancelListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;

    CreateGroupCancelListener(ZoneModule module) {
        owner = module;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }
}
