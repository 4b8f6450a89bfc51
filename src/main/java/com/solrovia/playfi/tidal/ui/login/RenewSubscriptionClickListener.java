/*
 * Click listener that opens the Tidal renew-subscription URL via AppSession; it reads the
 * fragment's TidalManager, which is set in onActivityCreated before this listener is attached.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

class RenewSubscriptionClickListener implements View.OnClickListener {
    final RenewSubscriptionFragment fragment;

    RenewSubscriptionClickListener(RenewSubscriptionFragment candidate) {
        fragment = candidate;
    }

    @Override
    public void onClick(View v) {
        AppSession.getInstance().openUrl(fragment.getActivity(), Uri.parse(fragment.tidalManager.getRenewSubscriptionUrl()));
    }
}
