/*
 * OK-button handler that broadcasts the navigate-back-to-main-menu action on the fragment's local
 * broadcaster, then dismisses the fragment. The broadcaster is set in the fragment's onCreate.
 */
package com.solrovia.playfi.radiodotcom;

import android.content.DialogInterface;
import android.content.Intent;

class NavigateBackListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment fragment;

    NavigateBackListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent i = new Intent("com.solrovia.playfi.radiodotcom.navigate_back_to_main_menu");
        fragment.broadcaster.sendBroadcast(i);
        fragment.dismiss();
    }
}
