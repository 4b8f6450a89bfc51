package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Browses the container again when the connection checker asks for a reload (the server's content
 * changed or it did not answer).
 */
class ReloadReceiver extends BroadcastReceiver {
    final DlnaContentFragment fragment;

    /**
     * Registered by DlnaContentFragment.createContentView and unregistered in its onDestroyView.
     */
    ReloadReceiver(DlnaContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.dlna.content_fragment.reload_list_view".equals(intent.getAction())) {
            // The held pages are dropped first, so the reload starts from a fresh first page
            // instead of being merged into them.
            fragment.setContentSuperSet(null);
            fragment.reloadListView();
        }
    }
}
