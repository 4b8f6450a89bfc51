/*
 * Click handler for the change-login button of RenewSubscriptionFragment: it logs out through the
 * fragment's Rhapsody service, then sends a local broadcast with the change_login action, reading
 * both fragment fields at click time.
 */
package com.solrovia.playfi.rhapsody.ui.account;

import android.content.Intent;
import android.view.View;

/**
 * Pauses, then broadcasts a change login request.
 */
class ChangeLoginClickListener implements View.OnClickListener {
    final RenewSubscriptionFragment fragment;

    ChangeLoginClickListener(RenewSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.rhapsodyManager.logout();
        Intent changeLoginIntent = new Intent();
        changeLoginIntent.setAction("com.solrovia.playfi.rhapsody.change_login");
        fragment.localBroadcastManager.sendBroadcast(changeLoginIntent);
    }
}
