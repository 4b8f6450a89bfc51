/*
 * On click, opens the value returned by getAppKey, parsed as a Uri, in the fragment's activity,
 * and then dismisses the fragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

class ServiceUrlClickListener implements View.OnClickListener {

    final LocationDialogFragment fragment;

    ServiceUrlClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Two AppSession classes are used here: the imported one opens the Uri, and the fully
        // qualified sdk one supplies the string.
        AppSession.getInstance().openUrl(fragment.getActivity(), Uri.parse(com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getAppKey()));
        fragment.dismiss();
    }
}
