/*
 * Shows the favorite channels by giving AbsChannelsFragment a favorites data source, its own
 * broadcast action names and flags, while the base class drives loading and list display. While
 * the view exists, it listens on the broadcast manager for the remove-favorite-success action
 * through FavoriteChannelRemovedReceiver, which clears this fragment's data set and reloads the
 * list. The receiver is registered in onActivityCreated and unregistered in onDestroyView, so the
 * two calls must stay paired.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.siriusxm.aod.AbsChannelsFragment;
import com.solrovia.playfi.siriusxm.preset.task.ChannelMetadataTask;

/**
 * Displays a list of Favorite channels
 */
public class FavoriteChannelsFragment extends AbsChannelsFragment {

    private BroadcastReceiver channelReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here drops the receiver's link to this fragment once the view is gone, so
        // a later broadcast no longer reaches a destroyed list.
        getBroadcastManager().unregisterReceiver(channelReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.siriusxm.remove_favorite_channel_success");

        channelReceiver = new FavoriteChannelRemovedReceiver(this);
        getBroadcastManager().registerReceiver(channelReceiver, intentFilter);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return false;
    }

    @Override
    protected CategoryDataSet fetchCategoryData() throws SiriusXMException{
        return SiriusXmManager.getInstance().getFavoriteChannelsDataSet();
    }

    @Override
    protected void onContentRefresh(){
        // Fetch metadata upon content refresh
        new ChannelMetadataTask(getBroadcastManager(), "", false, false, false).execute();
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_failure";
    }

    @Override
    protected boolean isFavoriteList() {
        return true;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_success";
    }

    @Override
    public String getLogTag() {
        return "SiriusXmFavoriteChannelsFragment";
    }
}
