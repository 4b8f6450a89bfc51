/*
 * Background task that inserts one DLNA item to play next in a zone's queue and reports the
 * outcome in a toast. The FileCheckError from addTrackToNextInQueue flows from doInBackground into
 * onPostExecute.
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

public class AddItemToQueueStartTask extends PriorityTask<Void, Void, FileCheckError> {
    private final Context context;
    private final ItemId itemId;
    private final ZoneId zone;
    /**
     * Passed unchanged as the third argument of addTrackToNextInQueue.
     */
    private final boolean flag;

    public AddItemToQueueStartTask(Context context, ItemId itemId, ZoneId zone, boolean flag) {
        this.context = context;
        this.itemId = itemId;
        this.zone = zone;
        this.flag = flag;
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        return DlnaFacade.getInstance().addTrackToNextInQueue(itemId, zone, flag);
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Any result other than NO_ERROR, including null, shows the playback-failed text; only
        // NO_ERROR shows the added-to-start message in its singular form.
        String message = result != FileCheckError.NO_ERROR
                ? context.getResources().getString(R.string.Playback_Failed)
                : context.getResources().getQuantityString(R.plurals.Track_added_to_start_of_queue, 1);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
