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

public class AddItemsToQueueStartTask extends SimpleAsyncTask<Void, Void, PlaybackResult> {
    private final Context context;
    private final List<MediaItem> items;
    private final Zone zone;

    public AddItemsToQueueStartTask(Context context, List<ItemId> itemIds, Zone zone) {
        this.context = context;
        // Items are copied into a list owned by this task when it is constructed.
        items = new ArrayList<>();
        items.addAll(itemIds);
        this.zone = zone;
    }

    @Override
    protected PlaybackResult runInBackground(Void... params) {
        DlnaManager.getInstance().addToQueueStart(items, zone);
        return null;
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        // The confirmation toast appears only for a NO_ERROR result. Any other value, including
        // null, shows nothing.
        if (result == PlaybackResult.NO_ERROR) {
            String message = context.getResources()
                    .getQuantityString(R.plurals.Track_added_to_start_of_queue, items.size());
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
