package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ResponseError;
import com.solrovia.playfi.sdk.player.PlaybackResult;
import com.solrovia.playfi.widget.SimpleAsyncTask;

/**
 * Restarts the zone's play queue, but only after confirming that the media server still responds.
 */
public class RestartPlayQueueIndexTask extends SimpleAsyncTask<Void, Void, PlaybackResult> {
    private final Context context;
    private final Zone zone;

    public RestartPlayQueueIndexTask(Context context, Zone zone) {
        this.context = context;
        this.zone = zone;
    }

    @Override
    protected PlaybackResult runInBackground(Void... params) {
        DlnaManager manager = DlnaManager.getInstance();
        boolean serverReachable = false;
        try {
            // Browse the root container to check that the media server still answers
            BrowseContentSuperSet content = manager.browse("0", 0, 1);
            // A null response or any error other than SUCCESS counts as unreachable and is logged.
            if (content != null && content.getResponseError() == ResponseError.SUCCESS) {
                serverReachable = true;
            } else {
                Logger.error("dlna.RestartPlayQueueIndexTask", "getMediaServerContent has an error [" + content + "]");
            }
        } catch (DlnaException e) {
            Logger.error("dlna.RestartPlayQueueIndexTask", "DlnaException caught", e);
        }
        if (serverReachable) {
            // The result of restartPlayQueue is not checked; reaching the server is enough to
            // report NO_ERROR.
            manager.restartPlayQueue(zone);
            return PlaybackResult.NO_ERROR;
        }
        // Both a failed browse and a thrown DlnaException end up here as INVALID_URL.
        return PlaybackResult.INVALID_URL;
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        if (result == PlaybackResult.NO_ERROR) {
            Toast.makeText(context, R.string.Playback_will_resume_shortly, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }
}
