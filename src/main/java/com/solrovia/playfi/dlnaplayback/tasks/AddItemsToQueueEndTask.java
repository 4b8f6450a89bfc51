package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.MediaItem;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlaybackResult;
import com.solrovia.playfi.widget.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends several items to the end of the zone's queue and confirms this with a toast.
 */
public class AddItemsToQueueEndTask extends SimpleAsyncTask<Void, Void, PlaybackResult> {
    private final Context context;
    private final List<MediaItem> items;
    private final Zone zone;

    public AddItemsToQueueEndTask(Context context, List<ItemId> itemIds, Zone zone) {
        this.context = context;
        items = new ArrayList<>();
        // Items are copied into a list owned by this task when it is constructed, so later changes
        // to the caller's list do not affect it.
        items.addAll(itemIds);
        this.zone = zone;
    }

    @Override
    protected PlaybackResult runInBackground(Void... params) {
        DlnaManager.getInstance().addToQueueEnd(items, zone);
        // The task always returns null, so onResult does not look at the result.
        return null;
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        // The plural form is chosen from the number of items queued.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue,
                items.size());
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
