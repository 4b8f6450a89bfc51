/*
 * Dialog button listener that, whatever button index it receives, asks
 * PlayFiGroupSelectDeviceFragment to start its loader through initLoader.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final PlayFiGroupSelectDeviceFragment fragment;

    CancelClickListener(PlayFiGroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.initLoader();
    }

}
