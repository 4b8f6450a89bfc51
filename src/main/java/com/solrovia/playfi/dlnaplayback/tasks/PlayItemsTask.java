/*
 * Starts DLNA playback on a zone in the background, either by playing a list of items from an
 * index or by jumping to an index in the existing queue. onPreExecute broadcasts a loading state
 * and chooses the zone. If DLNASingleton holds a pending speaker, a free zone is paired for it;
 * otherwise the session's current zone is used. doInBackground waits for pairing through
 * TakeoverHelper, which polls isCancelled3, and then starts playback. onPostExecute unpairs the
 * zone after a failed restore, broadcasts success or failure, and notifies the listener.
 */
package com.solrovia.playfi.dlnaplayback.tasks;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dlna.ui.listener.PlaybackResultListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PlayItemsTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    /**
     * Set only when playItems throws; onPostExecute then sends the exception as the failure extra
     * instead of a resource id.
     */
    private DlnaException dlnaException;
    /**
     * True when a zone was paired for a pending speaker, or when the wait on an active zone
     * failed; it lets onPostExecute unpair the zone on UNSUPPORTED.
     */
    private boolean restoringZone;
    private ZoneId zone;
    private DlnaFacade dlnaManager = DlnaFacade.getInstance();
    private AppSession appState = AppSession.getInstance();
    private ItemId[] itemIds;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private PlaybackResultListener listener;
    private boolean playFromQueue;
    /**
     * Forwarded as a boolean extra in the failure broadcast and not used otherwise here.
     */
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
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
        // A pending speaker means a zone must be restored for it. The zone is looked up here,
        // before doInBackground runs.
        DeviceGroup speaker = DLNASingleton.getInstance().getCurrentContainer();
        if (speaker != null) {
            restoringZone = true;
            zone = TakeoverHelper.pairToFreeZone(speaker);
        } else {
            zone = appState.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // No free zone could be paired in onPreExecute, so playback is not attempted.
        if (restoringZone && zone == null) {
            return FileCheckError.UNSUPPORTED;
        }
        if (restoringZone) {
            DLNASingleton singleton = DLNASingleton.getInstance();
            DeviceGroup speaker = singleton.getCurrentContainer();
            List<DeviceGroup> speakers = singleton.getContainerList();
            if (speaker == null || !TakeoverHelper.waitForPairing(zone, speaker, speakers, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            // Clears the pending speaker once pairing has succeeded, so a later task does not
            // restore it again.
            singleton.setCurrentContainer(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(zone)
                && !TakeoverHelper.waitForPairing(zone, null, null, this)) {
            // Set so that onPostExecute takes the release path for this UNSUPPORTED result.
            restoringZone = true;
            return FileCheckError.UNSUPPORTED;
        }
        // params[0] is the queue index or the start position within itemIds, so execute must be
        // given at least one argument.
        int index = params[0];
        // The result stays ERROR_IN_CHECKTYPE if playItems throws, so the failure path runs with
        // the stored exception.
        FileCheckError result = FileCheckError.ERROR_IN_CHECKTYPE;
        if (playFromQueue) {
            // Playback targets the session's current zone, read again here, rather than the zone
            // field chosen in onPreExecute.
            result = dlnaManager.goToIndex(index, appState.getCurrentZone());
        } else {
            try {
                result = dlnaManager.playItems(itemIds, index, appState.getCurrentZone());
            } catch (DlnaException e) {
                e.printStackTrace();
                dlnaException = e;
            }
        }
        return result;
    }

    /**
     * TakeoverHelper polls this so a cancelled task stops the restore.
     */
    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Only an UNSUPPORTED result on the restore or wait path releases the zone; other failures
        // leave the pairing in place.
        if (restoringZone && result == FileCheckError.UNSUPPORTED) {
            ZoneId zone = this.zone;
            if (zone != null) {
                TakeoverHelper.unpairZone(zone);
            }
        }
        if (result == FileCheckError.NO_ERROR) {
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
            if (dlnaException != null) {
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code_enum", dlnaException);
            } else {
                // Without an exception, the FileCheckError is mapped to a string resource id for
                // the failure screen.
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code", DlnaMainActivity.getFileFormatErrorResId(result));
            }
            intent.putExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", clearQueueOnFailure);
            broadcastManager.sendBroadcast(intent);
        }
        PlaybackResultListener listener = this.listener;
        if (listener != null) {
            ItemId[] itemIds = this.itemIds;
            // The listener gets the container name, path and art of the first item when there is
            // one, and three nulls when the array is null or empty or its first entry is null.
            if (itemIds != null && itemIds.length > 0 && itemIds[0] != null) {
                ItemId first = itemIds[0];
                listener.onPlaybackEnded(result, first.getContainerName(), first.getContainerPath(),
                        first.getContainerArtUrl());
            } else {
                this.listener.onPlaybackEnded(result, null, null, null);
            }
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
