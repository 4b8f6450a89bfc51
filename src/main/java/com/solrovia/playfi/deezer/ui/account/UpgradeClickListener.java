package com.solrovia.playfi.deezer.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.AppSession;

/**
 *  <pre>
 *      Handles the button "onClick" for upgrading to deezer premium accounts.
 *  </pre>
 */
class UpgradeClickListener implements View.OnClickListener {

    final UpgradeFragment fragment;
    UpgradeClickListener(UpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Opens whatever getUserName() returns, parsed as a URI.
        AppSession.openUrl(fragment.getActivity(), Uri.parse(fragment.deezerApi.getUserName()));
        // Loading is cleared and upgrade success is broadcast only when logout returns true.
        if(DeezerFacade.getInstance().logout(fragment.getActivity())) {
            fragment.deezerSingleton.setLoading(false);
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.upgrade_success");
            fragment.broadcastManager.sendBroadcast(intent);
        }
    }

}
