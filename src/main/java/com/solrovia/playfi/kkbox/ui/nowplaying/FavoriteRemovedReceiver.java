/*
 * Relays the remove-favorite broadcast to the station fragment by asking its activity to rebuild
 * the options menu, so the favorite icon is recomputed; any other action is ignored.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FavoriteRemovedReceiver extends BroadcastReceiver {

    final NowPlayingStationFragment owner;

    FavoriteRemovedReceiver(final NowPlayingStationFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String receivedAction = intent.getAction();
        switch (receivedAction) {
            case "com.solrovia.playfi.kkbox.remove_favorite":
                // Skipped when the fragment is detached and has no activity.
                if (owner.getActivity() != null) {
                    owner.getActivity().invalidateOptionsMenu();
                }
                break;
            default:
                break;
        }
    }
}
