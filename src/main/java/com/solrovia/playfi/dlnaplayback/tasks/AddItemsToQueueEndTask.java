/*
 * Background task that appends several DLNA items to the end of a zone's queue and shows a toast
 * whose plural form follows the item count.
 */
package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class AddItemsToQueueEndTask extends PriorityTask<Void, Void, FileCheckError> {
    private final Context context;
    private final List<SongMetadata> items;
    private final ZoneId zone;

    public AddItemsToQueueEndTask(Context context, List<ItemId> itemIds, ZoneId zone) {
        this.context = context;
        // The ids are copied into a new list when the task is constructed, so later changes to the
        // caller's list do not change what is queued or counted.
        items = new ArrayList<>();
        items.addAll(itemIds);
        this.zone = zone;
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        DlnaFacade.getInstance().addTracksToEndOfQueue(items, zone);
        return null;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // items.size() chooses the plural form; for example, three items select the quantity-3
        // form. The toast is shown whatever happened, since doInBackground returns null.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue,
                items.size());
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
