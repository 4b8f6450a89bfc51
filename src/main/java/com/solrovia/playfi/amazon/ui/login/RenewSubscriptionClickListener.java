/*
 * Sends a login_fragment local broadcast through the fragment's manager when the renew button is
 * clicked; the fragment must be attached first, because onAttach sets that manager.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Intent;
import android.view.View;

class RenewSubscriptionClickListener implements View.OnClickListener {

    final RenewSubscriptionFragment fragment;

    RenewSubscriptionClickListener(RenewSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.login_fragment");
        fragment.localBroadcastManager.sendBroadcast(intent);
    }
}
