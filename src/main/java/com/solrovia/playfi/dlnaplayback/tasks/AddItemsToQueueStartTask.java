/*
 * Background task that inserts several DLNA items to play next in a zone's queue and confirms with
 * a toast based on the item count.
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

public class AddItemsToQueueStartTask extends PriorityTask<Void, Void, FileCheckError> {
    private final Context context;
    private final List<SongMetadata> items;
    private final ZoneId zone;

    public AddItemsToQueueStartTask(Context context, List<ItemId> itemIds, ZoneId zone) {
        this.context = context;
        items = new ArrayList<>();
        // The caller's ids are copied at construction, so the queued set and the count in the
        // toast stay fixed.
        items.addAll(itemIds);
        this.zone = zone;
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        DlnaFacade.getInstance().addTracksToNextInQueue(items, zone);
        // NO_ERROR is returned after every call that completes, so onPostExecute takes the toast
        // branch each time; an exception from the facade would end the task before this line.
        return FileCheckError.NO_ERROR;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        if (result == FileCheckError.NO_ERROR) {
            String message = context.getResources()
                    .getQuantityString(R.plurals.Track_added_to_start_of_queue, items.size());
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
