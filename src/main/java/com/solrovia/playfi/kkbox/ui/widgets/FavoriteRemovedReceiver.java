/*
 * Reloads a multi-section fragment when a favorite is removed: on the remove-favorite action it
 * clears the fragment's result set and reloads its list.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the favorites of the fragment when a favorite is removed.
 */
class FavoriteRemovedReceiver extends BroadcastReceiver {

    final AbsMultiSectionFragment fragment;

    FavoriteRemovedReceiver(AbsMultiSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; clearing the result set first makes the reload start from
        // no stored results.
        switch(action) {
            case "com.solrovia.playfi.kkbox.remove_favorite":
                fragment.setResultSet(null);
                fragment.reloadListView();
                break;
        }
    }
}
