package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlaybackResult;
import com.solrovia.playfi.widget.SimpleAsyncTask;

/**
 * Inserts one item at the start of the zone's queue and reports either success or failure.
 */
public class AddItemToQueueStartTask extends SimpleAsyncTask<Void, Void, PlaybackResult> {
    private final Context context;
    private final ItemId itemId;
    private final Zone zone;
    private final boolean flag;

    public AddItemToQueueStartTask(Context context, ItemId itemId, Zone zone, boolean flag) {
        this.context = context;
        this.itemId = itemId;
        this.zone = zone;
        this.flag = flag;
    }

    @Override
    protected PlaybackResult runInBackground(Void... params) {
        // Unlike the end variant, the manager's result is returned so onResult can tell success
        // from failure. flag is passed on unchanged.
        return DlnaManager.getInstance().addItemToQueueStart(itemId, zone, flag);
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        // Any result other than NO_ERROR, including null, shows the failure message.
        String message = result != PlaybackResult.NO_ERROR
                ? context.getResources().getString(R.string.Playback_Failed)
                : context.getResources().getQuantityString(R.plurals.Track_added_to_start_of_queue, 1);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
