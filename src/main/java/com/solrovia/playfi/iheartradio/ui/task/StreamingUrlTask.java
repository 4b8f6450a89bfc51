/*
 * Starts stream playback of a track list described by StreamingUrlInfo, after making sure a
 * speaker zone is paired. The lifecycle matches the live-station task: onPreExecute broadcasts a
 * loading action and claims a free zone for a current DeviceGroup, doInBackground waits for
 * pairing and then asks AppSession for a stream player, and onPostExecute unpairs on UNSUPPORTED,
 * broadcasts the outcome and calls the listener. The starting song index comes from the task's
 * execute argument.
 */
package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * <p>
 * Playback task for streaming urls.
 */
public class StreamingUrlTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final LocalBroadcastManager broadcaster;
    /**
     * Passed unchanged to createStreamPlayer.
     */
    private final boolean               useCache;
    private final TaskCompleteListener  listener;
    private final AppSession radioManager      = AppSession.getInstance();
    private final StreamingUrlInfo       streamingUrlInfo;
    private final com.solrovia.playfi.AppSession   appSession         = com.solrovia.playfi.AppSession.getInstance();

    /**
     * Set only when createStreamPlayer throws; a non-null value makes the failure broadcast carry
     * the exception.
     */
    private IHeartRadioException error;

    private boolean hasSpeaker;
    private ZoneId  speaker;

    public StreamingUrlTask(StreamingUrlInfo streamingUrlInfo, LocalBroadcastManager broadcaster, TaskCompleteListener listener, boolean useCache) {
        super();
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.streamingUrlInfo = streamingUrlInfo;
        this.useCache = useCache;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        broadcaster.sendBroadcast(intent);

        // Check if we have a speaker. If true, find it.
        IHeartRadioManager manager = IHeartRadioManager.getInstance();
        DeviceGroup currentStation = manager.getCurrentStation();
        if (currentStation != null) {
            hasSpeaker = true;
            // A null zone here makes doInBackground return UNSUPPORTED without waiting.
            speaker = TakeoverHelper.pairToFreeZone(currentStation);
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // Returned unchanged when createStreamPlayer throws, so an exception always ends as
        // ERROR_IN_CHECKTYPE.
        FileCheckError fileCheckError = FileCheckError.ERROR_IN_CHECKTYPE;

        // Unless there's no ZoneId supporting this player.
        if (hasSpeaker && speaker == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (hasSpeaker) {
            IHeartRadioManager manager = IHeartRadioManager.getInstance();
            DeviceGroup currentStation = manager.getCurrentStation();
            // The group and station list are passed to waitForPairing together with this task as
            // its PairingCounter.
            List<DeviceGroup> stationList = manager.getStationList();
            // Wait until the speaker is paired before proceeding.
            if (currentStation == null || !TakeoverHelper.waitForPairing(speaker, currentStation, stationList, this)) {
                return FileCheckError.UNSUPPORTED;
            }

            // Clear playback state from previous station.
            manager.setStationState(null, null);
        }
        // For Local playback, check if the local player is active. If it is active, wait for pairing before proceeding.
        else {
            PlayFiController controller = PlayFiController.getInstance();
            speaker = appSession.getCurrentZone();
            if (controller.isZoneActive(speaker) && !TakeoverHelper.waitForPairing(speaker, null, null, this)) {
                // hasSpeaker is set so that onPostExecute unpairs the local zone after the failed
                // wait.
                hasSpeaker = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        // The task must be started with at least one Integer; the first is the starting song
        // index, and any further ones are ignored.
        int startingSongIndex = params[0];

        try {
            // The zone is read again from the app session instead of using the speaker field.
            fileCheckError = radioManager.createStreamPlayer(streamingUrlInfo, startingSongIndex, useCache, appSession.getCurrentZone());
        } catch (IHeartRadioException e) {
            e.printStackTrace();
            error = e;
        }

        return fileCheckError;
    }

    @Override
    public boolean isCancelled3() {
        // Lets TakeoverHelper check this task's cancellation while it waits for pairing.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);

        // Unpair the speaker if the request has failed.
        if (hasSpeaker && result == FileCheckError.UNSUPPORTED && speaker != null) {
            // Only UNSUPPORTED triggers the unpair; other failures leave the zone paired.
            TakeoverHelper.unpairZone(speaker);
        }

        Intent intent = new Intent();
        if (result == FileCheckError.NO_ERROR) {
            // Success sends the tracks now-playing action with no extras, unlike the live-station
            // success broadcast.
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment");
        } else {
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if (error != null) {
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", error);
            } else {
                // With no exception recorded, the failure carries the resource mapped from the
                // FileCheckError by getFileFormatErrorRes.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorRes(result));
            }
        }
        broadcaster.sendBroadcast(intent);

        if (listener != null) {
            // Called after the broadcast, whatever the result.
            listener.onTaskComplete();
        }
    }

    @Override
    protected int getPriority() {
        // Same fixed priority as the live-station playback task.
        return 5;
    }
}
