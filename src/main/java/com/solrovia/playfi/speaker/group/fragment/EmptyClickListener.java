/*
 * Dialog click handler whose onClick does nothing, so a button given this listener has no effect
 * beyond what the dialog itself does.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final PlayFiGroupsFragment HOST;
    EmptyClickListener(PlayFiGroupsFragment host) {
        HOST = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
