/*
 * Refreshes an on-demand show list: when the fragment's filter action arrives, it re-sorts the
 * saved content into the show lists and replaces the fragment's items.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShowsRefreshReceiver extends BroadcastReceiver {

    final AbsAodShowFragment fragment;

    ShowsRefreshReceiver(AbsAodShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.showFilterPopup().equals(intent.getAction())) {
            fragment.setItems(fragment.buildItems(fragment.getSavedResult()));
        }
    }
}
