/*
 * Starts playback of an iHeartRadio live station, first making sure a speaker zone is paired.
 * onPreExecute broadcasts a loading action and, when a current DeviceGroup exists, claims a free
 * zone. doInBackground waits for pairing through TakeoverHelper, passing this task as the
 * PairingCounter, then asks AppSession to create the live player. onPostExecute unpairs the zone
 * when the result is UNSUPPORTED, broadcasts a success or failure action, and then calls the
 * listener. hasSpeaker, speaker and lastError carry state across these three callbacks.
 */
package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * <p>
 * Playback task for live stations.
 */
public class PlayLiveStationTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final LocalBroadcastManager broadcaster;
    private final TaskCompleteListener listener;
    private final Mode                   mode;
    private final AppSession radioManager = AppSession.getInstance();
    /**
     * Two classes named AppSession are used: the iHeartRadio one makes station requests, and this
     * app-level one supplies the current zone.
     */
    private final com.solrovia.playfi.AppSession appSession  = com.solrovia.playfi.AppSession.getInstance();

    private IHeartRadioException lastError;
    private LiveStation          station;

    /**
     * Used only to check the iHeartRadio sign-in state in ADD mode.
     */
    private final Context context;

    /**
     * This is set in onPreExecute when a current DeviceGroup exists. onPostExecute unpairs only
     * when it is true.
     */
    private boolean hasSpeaker;
    /**
     * The zone being played to: from pairToFreeZone for a group, or from the app session's current
     * zone for local playback.
     */
    private ZoneId  speaker;

    /**
     * ADD first validates the station with a genre lookup when signed in; GET goes straight to
     * creating the player.
     */
    public enum Mode {ADD, GET}

    public PlayLiveStationTask(LiveStation station, LocalBroadcastManager broadcaster, TaskCompleteListener listener, Mode mode, Context context) {
        super();
        this.station = station;
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        // The loading action goes out before any pairing work, so receivers can show the loading
        // view while the task waits.
        broadcaster.sendBroadcast(intent);

        // Check if we have a speaker. If true, find it.
        IHeartRadioManager manager = IHeartRadioManager.getInstance();
        DeviceGroup currentStation = manager.getCurrentStation();
        if (currentStation != null) {
            hasSpeaker = true;
            // A null return means no free zone was found; doInBackground turns that into
            // UNSUPPORTED.
            speaker = TakeoverHelper.pairToFreeZone(currentStation);
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // Unless there's no Zone Controller supporting this player.
        if (hasSpeaker && speaker == null) {
            // Returning early skips the wait and the player request, and onPostExecute then skips
            // the unpair because speaker is null.
            return FileCheckError.UNSUPPORTED;
        }

        if (hasSpeaker) {
            IHeartRadioManager manager = IHeartRadioManager.getInstance();
            DeviceGroup currentStation = manager.getCurrentStation();
            // The current station is read again here because it may have changed since
            // onPreExecute. If it is now null, the result is UNSUPPORTED.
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
            // If the current zone is not active, no wait happens and playback proceeds to it
            // directly.
            if (controller.isZoneActive(speaker) && !TakeoverHelper.waitForPairing(speaker, null, null, this)) {
                // hasSpeaker is set so that onPostExecute unpairs this local zone after the failed
                // wait.
                hasSpeaker = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        try {
            switch (mode) {
                case ADD:
                    // When not signed in or the station is null, the check is skipped and the
                    // player is created anyway.
                    if (IHeartRadioManager.isSignedIn(context) && (station != null)) {
                        LiveRadioDataSet liveData = radioManager.
                                getLiveRadiosByGenre(station.getId(), station.getName());
                        if (liveData != null && liveData.getErrors() != null && liveData.getErrors().length > 0) {
                            lastError = new IHeartRadioException();
                            // Only the first returned error's code is kept; a non-null lastError
                            // makes onPostExecute send the exception instead of a format-error
                            // resource.
                            lastError.setErrorEnum(liveData.getErrors()[0].getCode());
                            return FileCheckError.ERROR_IN_CHECKTYPE;
                        }
                    }
                    // The zone is read again from the app session rather than taken from the
                    // speaker field.
                    return radioManager.createLivePlayer(station, appSession.getCurrentZone());
                case GET:
                    return radioManager.createLivePlayer(station, appSession.getCurrentZone());
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
            lastError = e;
        }
        // Reached only after an IHeartRadioException is caught, because both switch cases return.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isCancelled3() {
        // Lets TakeoverHelper, which receives this task as its PairingCounter, see whether the
        // task has been cancelled.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);

        // Unpair the speaker if the request has failed.
        if (hasSpeaker && result == FileCheckError.UNSUPPORTED && speaker != null) {
            // Only UNSUPPORTED triggers the unpair. Other failure codes leave the zone paired in
            // onPreExecute as it is.
            TakeoverHelper.unpairZone(speaker);
        }

        // On success, the extra marks the broadcast as a new playback request.
        if (result == FileCheckError.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", true);
            broadcaster.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            if (lastError != null) {
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", lastError);
            } else {
                // With no exception recorded, the failure carries the resource that
                // getFileFormatErrorRes maps from the FileCheckError.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorRes(result));
            }
            broadcaster.sendBroadcast(intent);
        }
        if (listener != null) {
            // The listener runs last, after the result broadcast, on success and failure alike.
            listener.onTaskComplete();
        }
    }

    @Override
    protected int getPriority() {
        // Same fixed priority as the streaming playback task.
        return 5;
    }
}
