package com.solrovia.playfi.siriusxm.preset.task;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Class to update metadata for one or multiple channels. This method can fetch metadata for all channels, or a single
 * channel as defined by the parameter {@link #channelKey} and {@link #loadAll} variables.
 */
public class ChannelMetadataTask extends BackgroundTask<Void, Void, ChannelDataSet> {

    private final SiriusXmManager manager = SiriusXmManager.getInstance();
    private final String channelKey;
    private final LocalBroadcastManager listener;
    private final boolean loadAll;
    private final boolean loadCurrent;
    private final boolean recommended;

    public ChannelMetadataTask(LocalBroadcastManager listener, String channelKey, boolean loadAll, boolean isCurrent, boolean recommended) {
        this.listener = listener;
        this.channelKey = channelKey;
        this.loadAll = loadAll;
        this.loadCurrent = isCurrent;
        this.recommended = recommended;
    }

    @Override
    protected ChannelDataSet doInBackground(Void... params) {
        ChannelDataSet result = null;
        try {
            // Flags are checked in a fixed order: loadCurrent wins over recommended, which wins
            // over loadAll. channelKey is used only when all three are false.
            if (loadCurrent) {
                result = manager.getFavoriteChannels();
            } else if (recommended) {
                result = manager.getRecommendedChannels();
            } else if (loadAll) {
                result = manager.getAllChannels();
            } else {
                result = manager.getChannelsForCategory(channelKey);
            }
        } catch (SiriusXMException e) {
            // A failure is only printed, so null is returned and onPostExecute still broadcasts
            // with a null result set.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ChannelDataSet result) {
        Bundle data = new Bundle();
        data.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata_result_set", result);
        String action = "com.solrovia.playfi.siriusxm.refresh_metadata_update_action";
        // Recommended results use their own action, kept apart from ordinary metadata refresh
        // broadcasts.
        if (recommended) {
            action = "com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action";
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(data);
        listener.sendBroadcast(intent);
    }

    @Override
    protected int getPriority() {
        return 3;
    }
}
