/*
 * On a dialog button press, broadcasts the navigate-to-main-menu action through the fragment's
 * local broadcast manager and then dismisses the fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class NavigateToMainMenuListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment fragment;

    NavigateToMainMenuListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing the action to the constructor has the same effect as the setAction call used by
        // the sibling listeners.
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.extra.navigate_to_main_menu");
        fragment.broadcastManager.sendBroadcast(intent);
        fragment.dismiss();
    }
}
