/*
 * Handles show-related broadcasts for an OnDemandEpisodeFragment. While the owner is not resumed,
 * each intent is queued in its pendingIntents. Otherwise an episode-consumption update, or a
 * removed favourite show when the owner is on-demand only, clears the owner's show data and
 * reloads its list.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;

class ShowUpdateReceiver extends BroadcastReceiver {

    final OnDemandEpisodeFragment owner;

    ShowUpdateReceiver(OnDemandEpisodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!owner.isResumed) {
            owner.pendingIntents.add(intent);
        } else {
            String action = intent.getAction();
            if ((action.equals("com.solrovia.playfi.siriusxm.remove_favorite_show_success")) && owner.isOnDemandOnly()) {
                owner.setShowDataSet((AODShowDataSet) null);
                owner.reloadListView();
            } else if (action.equals("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon")) {
                owner.setShowDataSet((AODShowDataSet) null);
                owner.reloadListView();
            }
        }

    }

}
