/*
 * Clears the stored "iheartradio_is_maybe_later" entry, broadcasts a request for the login
 * fragment, then dismisses this fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;
import android.view.View;

class LoginLaterClickListener implements View.OnClickListener {

    final LocationDialogFragment fragment;

    LoginLaterClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Removed before the broadcast is sent, so any receiver that reads the controller finds
        // the entry already gone.
        fragment.controller.remove("iheartradio_is_maybe_later");
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.login_fragment");
        fragment.broadcastManager.sendBroadcast(intent);
        fragment.dismiss();
    }
}
