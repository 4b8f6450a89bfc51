/*
 * Click handler for a dialog button that asks the host groups fragment to start its group delete
 * loader for the group the host has stored in groupToDelete.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final PlayFiGroupsFragment HOST;
    DialogDismissClickListener(PlayFiGroupsFragment host) {
        HOST = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The group is read from the host when the button is pressed, not when this listener is
        // built.
        HOST.startGroupDeleteLoader(HOST.groupToDelete);
    }
}
