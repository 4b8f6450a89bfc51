/*
 * Click handler for the renew-subscription button: it asks AppSession to open, in the fragment's
 * activity, the account URL returned by the fragment's Rhapsody service.
 */
package com.solrovia.playfi.rhapsody.ui.account;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

/**
 * Opens the renew subscription link.
 */
class RenewSubscriptionClickListener implements View.OnClickListener {
    final RenewSubscriptionFragment fragment;

    RenewSubscriptionClickListener(RenewSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppSession.getInstance().openUrl(fragment.getActivity(),
                Uri.parse(fragment.rhapsodyManager.getAccountUrl()));
    }
}
