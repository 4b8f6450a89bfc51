package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Intent;

import com.solrovia.playfi.AppState;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dlna.ui.listener.PlaybackResultListener;
import com.solrovia.playfi.sdk.controller.ControllerManager;
import com.solrovia.playfi.sdk.controller.Speaker;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlaybackResult;
import com.solrovia.playfi.speaker.group.ZoneRestorer;
import com.solrovia.playfi.widget.PriorityAsyncTask;

import java.util.List;

/**
 * Starts DLNA playback either from a list of items or from a queue index, restoring a zone first
 * when needed. Progress and the outcome are broadcast to the now-playing UI.
 */
public class PlayItemsTask extends PriorityAsyncTask<Integer, Void, PlaybackResult> implements ZoneRestorer.Callback {
    private DlnaException dlnaException;
    private boolean restoringZone;
    private Zone zone;
    private DlnaManager dlnaManager = DlnaManager.getInstance();
    private AppState appState = AppState.getInstance();
    private ItemId[] itemIds;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private PlaybackResultListener listener;
    private boolean playFromQueue;
    private final boolean clearQueueOnFailure;

    public PlayItemsTask(ItemId[] itemIds, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, PlaybackResultListener listener,
            boolean playFromQueue, boolean clearQueueOnFailure) {
        this.itemIds = itemIds;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        this.playFromQueue = playFromQueue;
        this.clearQueueOnFailure = clearQueueOnFailure;
    }

    @Override
    protected void onBeforeRun() {
        super.onBeforeRun();
        Intent intent = new Intent();
        // The loading broadcast goes out before the background work so the UI can show a loading
        // state.
        intent.setAction("com.solrovia.playfi.dlna.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
        // A pending speaker means a zone must be restored for it. The zone is looked up here,
        // before runInBackground runs.
        Speaker speaker = DLNASingleton.getInstance().getPendingSpeaker();
        if (speaker != null) {
            restoringZone = true;
            zone = ZoneRestorer.findZone(speaker);
        }
    }

    @Override
    protected PlaybackResult runInBackground(Integer... params) {
        // There is a pending speaker, but no zone was found for it, so nothing is played.
        if (restoringZone && zone == null) {
            return PlaybackResult.UNSUPPORTED;
        }
        if (restoringZone) {
            DLNASingleton singleton = DLNASingleton.getInstance();
            Speaker speaker = singleton.getPendingSpeaker();
            List<Speaker> speakers = singleton.getPendingSpeakers();
            if (speaker == null || !ZoneRestorer.restore(zone, speaker, speakers, this)) {
                return PlaybackResult.UNSUPPORTED;
            }
            // Pending speakers are cleared only after a successful restore. A failed attempt
            // leaves them in place.
            singleton.setPendingSpeakers(null, null);
        } else if (ControllerManager.getInstance().requiresZoneRestore(zone)
                && !ZoneRestorer.restore(zone, null, null, this)) {
            // Set so that onResult takes the release path for this UNSUPPORTED result.
            restoringZone = true;
            return PlaybackResult.UNSUPPORTED;
        }
        // params[0] is required. It is the queue index when playFromQueue is set, otherwise the
        // start index into itemIds.
        int index = params[0];
        // This default remains when playItems throws. The exception is kept for the failure
        // broadcast.
        PlaybackResult result = PlaybackResult.ERROR_IN_CHECKTYPE;
        if (playFromQueue) {
            result = dlnaManager.playQueueIndex(index, appState.getClientId());
        } else {
            try {
                result = dlnaManager.playItems(itemIds, index, appState.getClientId());
            } catch (DlnaException e) {
                e.printStackTrace();
                dlnaException = e;
            }
        }
        return result;
    }

    /**
     * ZoneRestorer polls this so a cancelled task stops the restore.
     */
    @Override
    public boolean isAborted() {
        return isTaskCancelled();
    }

    @Override
    protected void onResult(PlaybackResult result) {
        super.onResult(result);
        // A failed restore releases the zone it was working on.
        if (restoringZone && result == PlaybackResult.UNSUPPORTED) {
            Zone zone = this.zone;
            if (zone != null) {
                ZoneRestorer.release(zone);
            }
        }
        if (result == PlaybackResult.NO_ERROR) {
            Intent intent = new Intent();
            if (playFromQueue) {
                intent.setAction("com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment");
            } else {
                intent.setAction("com.solrovia.playfi.dlna.now_playing_fragment");
            }
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.now_playing_failure");
            DlnaException dlnaException = this.dlnaException;
            // Only one error extra is sent. A caught DlnaException takes precedence over the code
            // mapped from the result.
            if (dlnaException != null) {
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code_enum", dlnaException);
            } else {
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code", DlnaMainActivity.toErrorCode(result));
            }
            intent.putExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", clearQueueOnFailure);
            broadcastManager.sendBroadcast(intent);
        }
        PlaybackResultListener listener = this.listener;
        if (listener != null) {
            ItemId[] itemIds = this.itemIds;
            // The listener gets container details from the first item, or nulls when there is no
            // usable first item.
            if (itemIds != null && itemIds.length > 0 && itemIds[0] != null) {
                ItemId first = itemIds[0];
                listener.onPlaybackResult(result, first.getContainerName(), first.getContainerPath(),
                        first.getContainerArtUrl());
            } else {
                this.listener.onPlaybackResult(result, null, null, null);
            }
        }
    }

    @Override
    protected int getExecutorType() {
        return 4;
    }
}
