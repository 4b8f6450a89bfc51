/*
 * Starts the zone module's group loader when a dialog button is clicked, first copying the name of
 * the module's overwriteGroup into pendingText and logging it. Nothing happens if overwriteGroup
 * is null or groupLoaderInitialized is already true, and which button was clicked is ignored.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.Logger;

class OverwriteGroupClickListener implements android.content.DialogInterface.OnClickListener {
    final ZoneModule fragment;

    OverwriteGroupClickListener(final ZoneModule zoneModule) {
        this.fragment = zoneModule;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {
        // If a group exists, and the group loader is not initialized, then start the group loader.
        if (this.fragment.overwriteGroup != null && !this.fragment.groupLoaderInitialized) {
            this.fragment.pendingText = this.fragment.overwriteGroup.getGroupName();
            Logger.verbose(this.fragment.getModuleName(), "showOverwriteGroupDialog - groupToEdit - "
                    + this.fragment.pendingText);
            this.fragment.startGroupLoader();
        }
    }
}
