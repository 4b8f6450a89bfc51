/*
 * Relays channel metadata broadcasts to an AbsChannelsFragment while it is resumed: a refresh
 * broadcast carrying a ChannelDataSet replaces the fragment's channel data and rebuilds its list
 * from the saved result, and a metadata request broadcast asks the fragment to refresh its
 * content.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

    /**
     * BroadcastReceiver used to take action on specific actions
     */
    class MetadataReceiver extends BroadcastReceiver {

        final AbsChannelsFragment fragment;

        MetadataReceiver(AbsChannelsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive while the fragment is not resumed are dropped, not queued.
            if(fragment.isResumed) {
                switch (intent.getAction()) {
                    case "com.solrovia.playfi.siriusxm.refresh_metadata_update_action":
                        // Both checks must pass; a refresh broadcast without the result set leaves
                        // the list unchanged.
                        if (intent.getExtras() != null && intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set") != null) {
                        fragment.setChannelDataSet((ChannelDataSet) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set"));
                            fragment.setItems(fragment.buildItems(fragment.getSavedResult()));
                        }
                        break;

                    case "AbsChannelFragment.get_channel_metadata_action":
                        fragment.onContentRefresh();

                    default:
                        break;
                }
            }
        }
    }
