/*
 * Restarts the current track of a zone's DLNA queue after checking that the media server answers a
 * browse request, then reports whether playback will resume. doInBackground browses the root
 * container for one entry. Only a non-null reply with a SUCCESS code lets it call
 * restartCurrentTrack; otherwise it returns INVALID_URL. onPostExecute maps NO_ERROR to a resume
 * message and every other result to a failure message.
 */
package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.widget.PriorityTask;

public class RestartPlayQueueIndexTask extends PriorityTask<Void, Void, FileCheckError> {
    private final Context context;
    private final ZoneId zone;

    public RestartPlayQueueIndexTask(Context context, ZoneId zone) {
        this.context = context;
        this.zone = zone;
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        DlnaFacade manager = DlnaFacade.getInstance();
        boolean serverReachable = false;
        try {
            // Browse the root container to check that the media server still answers
            BrowseContentSuperSet content = manager.browseContent("0", 0, 1);
            // A null reply and a non-SUCCESS code are both logged and treated as unreachable; a
            // thrown DlnaException ends the same way, leaving serverReachable false.
            if (content != null && content.getResponseError() == BrowseResultCode.SUCCESS) {
                serverReachable = true;
            } else {
                Logger.error("dlna.RestartPlayQueueIndexTask", "getMediaServerContent has an error [" + content + "]");
            }
        } catch (DlnaException e) {
            Logger.error("dlna.RestartPlayQueueIndexTask", "DlnaException caught", e);
        }
        if (serverReachable) {
            // The result of restartCurrentTrack is not checked; reaching the server is enough to
            // report NO_ERROR.
            manager.restartCurrentTrack(zone);
            return FileCheckError.NO_ERROR;
        }
        // INVALID_URL is the only failure code this task returns.
        return FileCheckError.INVALID_URL;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        if (result == FileCheckError.NO_ERROR) {
            Toast.makeText(context, R.string.Playback_will_resume_shortly, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }
}
