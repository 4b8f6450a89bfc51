/*
 * Requests the ZIP code alert dialog by broadcasting the dialog type id and the fragment's
 * parentFragment. It does not dismiss this fragment, so the location dialog stays open.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;
import android.view.View;

class ZipCodeDialogClickListener implements View.OnClickListener {

    final LocationDialogFragment fragment;

    ZipCodeDialogClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        // The dialog type is sent as the enum's id rather than the enum itself, so the receiver
        // has to map the id back.
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.ZIP_CODE_DIALOG.getId());
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", fragment.parentFragment);
        fragment.broadcastManager.sendBroadcast(intent);
    }
}
