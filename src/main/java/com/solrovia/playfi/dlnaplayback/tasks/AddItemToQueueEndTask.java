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
 * Appends one item to the end of the zone's queue and confirms this with a toast.
 */
public class AddItemToQueueEndTask extends SimpleAsyncTask<Void, Void, PlaybackResult> {
    private final Context context;
    private final ItemId itemId;
    private final Zone zone;

    public AddItemToQueueEndTask(Context context, ItemId itemId, Zone zone) {
        this.context = context;
        this.itemId = itemId;
        this.zone = zone;
    }

    @Override
    protected PlaybackResult runInBackground(Void... params) {
        DlnaManager.getInstance().addItemToQueueEnd(itemId, zone);
        // The manager's outcome is not returned; null is, so the toast below appears regardless of
        // outcome.
        return null;
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        // A count of 1 selects the singular wording.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue, 1);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
