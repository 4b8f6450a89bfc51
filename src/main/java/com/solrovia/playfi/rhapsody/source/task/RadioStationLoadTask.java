/*
 * Starts a Rhapsody radio station on a zone in the background, first taking over speakers when
 * RhapsodySingleton holds a pending device group. onPreExecute picks the zone, pairing that group
 * to a free zone if it exists. doInBackground waits for the pairing, passing itself as the
 * PairingCounter, then asks RhapsodyService to build the station queue. onPostExecute undoes a
 * failed pairing, broadcasts success or failure, and notifies the listener with RADIO.
 */
package com.solrovia.playfi.rhapsody.source.task;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class RadioStationLoadTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final PlaybackCompletionListener listener;
    private final RhapsodyService rhapsodyService = RhapsodyService.getInstance();
    private final AppSession settings = AppSession.getInstance();
    private final RhapsodyStation station;

    private RhapsodyException error;

    /**
     * True when this task paired speakers, or when it must treat the zone as paired; onPostExecute
     * unpairs only in that case.
     */
    private boolean speakerRouted;
    /**
     * The target zone, which is either the paired free zone or the session's current zone. It is
     * null when pairing found no free zone.
     */
    private ZoneId speakerHandle;

    public RadioStationLoadTask(RhapsodyStation station, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, PlaybackCompletionListener listener) {
        this.station = station;
        this.broadcaster = broadcaster;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (broadcaster != null) {
            Intent showFragment = new Intent();
            showFragment.setAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
            broadcaster.sendBroadcast(showFragment);
        }

        // A non-null group from getCurrentTrack means speakers must be paired into a zone before
        // playback starts.
        DeviceGroup deviceGroup = RhapsodySingleton.getInstance().getCurrentTrack();
        if (deviceGroup != null) {
            speakerRouted = true;
            speakerHandle = TakeoverHelper.pairToFreeZone(deviceGroup);
        } else {
            speakerHandle = settings.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // Pairing in onPreExecute produced no zone, so there is nothing to wait for.
        if (speakerRouted && speakerHandle == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (speakerRouted) {
            RhapsodySingleton mSingleton = RhapsodySingleton.getInstance();
            DeviceGroup containedSpeaker = mSingleton.getCurrentTrack();
            List<DeviceGroup> pausing = mSingleton.getTrackQueue();
            // The group is read again here on the background thread. A null group or a failed wait
            // ends the task as UNSUPPORTED.
            if (containedSpeaker == null || !TakeoverHelper.waitForPairing(speakerHandle, containedSpeaker, pausing, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            // Clears the queue state in RhapsodySingleton once pairing has succeeded.
            mSingleton.setQueue(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(speakerHandle) && !TakeoverHelper.waitForPairing(speakerHandle, null, null, this)) {
            // A current zone that is active and could not be taken over is flagged as routed, so
            // that onPostExecute unpairs it.
            speakerRouted = true;
            return FileCheckError.UNSUPPORTED;
        }

        try {
            // The queue is built on the session's current zone as read at this point, not on
            // speakerHandle.
            return rhapsodyService.createStationQueue(station, settings.getCurrentZone());
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Unpairing happens only for UNSUPPORTED, so a service error after a successful pairing
        // leaves the zone paired.
        if (speakerRouted && result == FileCheckError.UNSUPPORTED && speakerHandle != null) {
            TakeoverHelper.unpairZone(speakerHandle);
        }

        Intent show = new Intent();
        if (result == FileCheckError.NO_ERROR) {
            show.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
            show.putExtra("pop_now_playing_queue_now_playing_fragment", false);
            // station must be non-null, because its name is read on success.
            show.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", station.getName());
        } else {
            show.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");
            if (error != null) {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum", error);
            } else {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", RhapsodyActivity.getFileFormatErrorString(result));
            }
        }

        // The broadcaster may be null here, and then nothing is sent, but the listener is still
        // called.
        if (broadcaster != null) {
            broadcaster.sendBroadcast(show);
        }

        if (listener != null) {
            listener.onPlaybackComplete(RhapsodyConstants.ContentType2.RADIO, result);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
