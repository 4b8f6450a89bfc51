package com.solrovia.playfi.deezer.ui.account;

import android.content.Intent;
import android.view.View;

/**
 *  <pre>
 *      Handles the button "onClick" for skipping the upgrade to deezer premium accounts.
 *  </pre>
 */
class SkipUpgradeClickListener implements View.OnClickListener {

    final UpgradeFragment fragment;
    SkipUpgradeClickListener(UpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Loading is cleared before the main menu is requested, the same as on the upgrade path.
        fragment.deezerSingleton.setLoading(false);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.launch_main_menu_fragment");
        fragment.broadcastManager.sendBroadcast(intent);
    }

}
