/*
 * Listens for the broadcast that reports a removed favorite channel, then has the owning channel
 * list drop its data set and reload so the list reflects the removal.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

/**
 * Receiver to handle removing SXM Favorite channels
 */
class FavoriteChannelRemovedReceiver extends BroadcastReceiver {

    final FavoriteChannelsFragment channelsFragment;

    FavoriteChannelRemovedReceiver(FavoriteChannelsFragment channelsFragment){
        super();
        this.channelsFragment = channelsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            // This action must match the one FavoriteChannelsFragment adds to its IntentFilter;
            // any other action is ignored.
            case "com.solrovia.playfi.siriusxm.remove_favorite_channel_success":
                channelsFragment.setChannelDataSet(null);
                channelsFragment.reloadListView();
                break;
        }
    }
}
