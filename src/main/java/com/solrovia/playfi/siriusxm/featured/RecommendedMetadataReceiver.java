/*
 * Sends two broadcast actions to the RecommendedChannelsFragment it was built for, and ignores
 * every broadcast while that fragment's isResumed flag is false. The refresh action carries a
 * ChannelDataSet, which is stored on the fragment before its rows are rebuilt from the saved
 * result. The get-metadata action makes the fragment start a ChannelMetadataTask.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

/**
 * BroadcastReceiver to receive broadcasts on SiriusXM metadata updates.
 */
class RecommendedMetadataReceiver extends BroadcastReceiver {
    /**
     * Holds the fragment for the receiver's lifetime; the fragment drops this receiver in onStop.
     */
    final RecommendedChannelsFragment fragment;

    RecommendedMetadataReceiver(final RecommendedChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(fragment.isResumed) {
            final String action = intent.getAction();
            // Actions other than these two fall through the switch and are ignored.
            switch(action) {
                case "com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action": {
                    if(intent.getExtras() != null && intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set") != null) {
                        // The metadata must be set before buildItems runs, because buildListItem
                        // reads it while building each row.
                        fragment.setChannelDataSet(((ChannelDataSet)intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set")));
                        fragment.setItems(fragment.buildItems(fragment.getSavedResult()));
                    }
                    break;
                }
                case "RecommendedChannelsFragment.get_channel_metadata_action": {
                    fragment.refreshMetadata();
                    break;
                }
            }
        }
    }
}
