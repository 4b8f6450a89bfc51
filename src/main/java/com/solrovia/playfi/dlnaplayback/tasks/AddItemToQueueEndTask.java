/*
 * Background task that appends one DLNA item to the end of a zone's queue through DlnaFacade and
 * then shows a short toast.
 */
package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.widget.PriorityTask;

public class AddItemToQueueEndTask extends PriorityTask<Void, Void, FileCheckError> {
    private final Context context;
    private final ItemId itemId;
    private final ZoneId zone;

    public AddItemToQueueEndTask(Context context, ItemId itemId, ZoneId zone) {
        this.context = context;
        this.itemId = itemId;
        this.zone = zone;
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        DlnaFacade.getInstance().addTrackToEndOfQueue(itemId, zone);
        // The facade call's outcome is not passed on; null goes to onPostExecute, which shows the
        // end-of-queue message for any result.
        return null;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Quantity 1 selects the singular form of the plural resource.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue, 1);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
