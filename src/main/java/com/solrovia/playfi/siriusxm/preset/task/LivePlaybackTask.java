/*
 * Starts live SiriusXM playback, first taking over a speaker zone when the manager has a primary
 * zone. onPreExecute picks the target: it pairs that primary zone to a free zone and sets
 * usingSpeaker, or else falls back to the session's current zone. doInBackground waits for pairing
 * and then plays the current channel or the live stream, mapping failures to FileCheckError and
 * keeping any SDK exception in error. onPostExecute undoes a failed pairing, reports connection
 * and session errors or broadcasts the outcome, and then calls the callback.
 */
package com.solrovia.playfi.siriusxm.preset.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Task to initiate takeover play for live requests.
 */
public class LivePlaybackTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter{

    private final SiriusXmManager manager;
    private final TaskFinishedListener callback;
    private final LocalBroadcastManager listener;
    /**
     * When true, playCurrentChannel is used and the chosen speaker is not passed to the manager.
     */
    private final boolean liveOnly;

    /**
     * Set only when playback throws; while it is non-null, onPostExecute sends no completion
     * broadcast.
     */
    private SiriusXMException error;
    private boolean usingSpeaker;
    private ZoneId speaker;

    public LivePlaybackTask(LocalBroadcastManager listener, boolean liveOnly, TaskFinishedListener callback) {
        this.callback = callback;
        this.manager = SiriusXmManager.getInstance();
        this.liveOnly = liveOnly;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This runs before doInBackground. When there is no current item, usingSpeaker stays
        // false and speaker is the current zone.
        DeviceGroup source = manager.getPrimaryZone();

        if (source != null) {
            usingSpeaker = true;
            speaker = TakeoverHelper.pairToFreeZone(source);
        } else {
            speaker = AppSession.getInstance().getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {

        // Pairing was tried in onPreExecute but no free zone came back.
        if(usingSpeaker && speaker == null){
            return FileCheckError.UNSUPPORTED;
        }

        if (usingSpeaker) {
            // The current item is read again here. If it has been cleared since onPreExecute, the
            // result is UNSUPPORTED.
            DeviceGroup source = manager.getPrimaryZone();
            List<DeviceGroup> playlist = manager.getZoneList();
            // With no current primary zone the check short-circuits and nothing is waited on. This
            // task is passed as the PairingCounter, whose isCancelled3 reports this task's
            // cancellation.
            if (source == null || !TakeoverHelper.waitForPairing(speaker, source, playlist, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            manager.setZones(null, null);
        } else {
            // A zone that is not active goes straight to playback without waiting; an active one
            // is waited on with no source and no zone list.
            if (PlayFiController.getInstance().isZoneActive(speaker)) {
                if (!TakeoverHelper.waitForPairing(speaker, null, null, this)) {
                    // Setting this makes onPostExecute treat the UNSUPPORTED result as a failed
                    // takeover.
                    usingSpeaker = true;
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }

        try {
            if (liveOnly) {
                return manager.playCurrentChannel();
            }
            return manager.playLiveStream(speaker);
        } catch (SiriusXMException e) {
            error = e;
            // The exception is kept for onPostExecute. INVALID_METADATA only signals that an
            // error happened.
            return FileCheckError.INVALID_METADATA;
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {

        // Undoes the zone pairing made in onPreExecute when takeover did not succeed.
        if (usingSpeaker && result == FileCheckError.UNSUPPORTED) {
            // speaker is null here when pairToFreeZone found no free zone, so there is nothing to
            // unpair.
            if (speaker != null) {
                TakeoverHelper.unpairZone(speaker);
            }
        }
        if (error != null) {
            // Only these connection, SSL, host and session statuses reach the error handler. Any
            // other status leads to neither a handler call nor a broadcast.
            if (error.getErrorEnum() == SiriusXmStatus.CONNECTION_FAILED ||
                    error.getErrorEnum() == SiriusXmStatus.CONNECTION_TIMEOUT ||
                    error.getErrorEnum() == SiriusXmStatus.SOCKET_TIMEOUT ||
                    error.getErrorEnum() == SiriusXmStatus.SSL_PEER_UNVERIFIED ||
                    error.getErrorEnum() == SiriusXmStatus.PLAYFI_SSL_PEER_UNVERIFIED ||
                    error.getErrorEnum() == SiriusXmStatus.SSL_PROTOCOL_EXCEPTOION ||
                    error.getErrorEnum() == SiriusXmStatus.UNKNOWN_HOST ||
                    error.getErrorEnum() == SiriusXmStatus.UNKNOWN_NETWORK_EXCEPTION ||
                    error.getErrorEnum() == SiriusXmStatus.LOGGED_SOMEWHERE_ELSE ||
                    error.getErrorEnum() == SiriusXmStatus.INVALID_SESSION){
                // The handler gets a new exception that carries only the status, tied to the
                // manager's zone rather than to speaker.
                SiriusXmErrorHandler.getInstance().setError(new SiriusXMException(error.getErrorEnum()), SiriusXmManager.getInstance().getZone());
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.on_live_playback_task_completed");
            // Only NO_ERROR counts as success; an UNSUPPORTED from a failed wait, for example,
            // sends false.
            intent.putExtra("com.solrovia.playfi.siriusxm.is_playback_successful", result == FileCheckError.NO_ERROR);
            listener.sendBroadcast(intent);
        }
        // Runs after every outcome, once any unpairing and reporting are done.
        if (callback != null) {
            callback.onTaskFinished();
        }

    }

    @Override
    protected int getPriority() {
        return 5;
    }
}
