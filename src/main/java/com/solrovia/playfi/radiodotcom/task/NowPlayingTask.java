/*
 * Runs one radio.com playback request off the UI thread and reports the outcome as local
 * broadcasts. onPreExecute announces loading and, when RadioDotComManager holds a selected
 * speaker, pairs it into a free zone. doInBackground waits for that pairing, or for the current
 * zone when it is active, and then starts station or episode playback on AppSession's current
 * zone. onPostExecute unpairs the zone after an UNSUPPORTED result, broadcasts a now-playing or
 * failure action and calls the listener's dismiss. The hasSpeaker and speakerSession fields carry
 * state across these three phases.
 */
package com.solrovia.playfi.radiodotcom.task;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.radiodotcom.ui.d.Dismissable;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.speaker.util.TakeoverHelper;

import java.util.List;

/**
 * Task for all startPlayback calls. Pairs the selected speaker if necessary and broadcasts the result.
 */
public class NowPlayingTask extends AsyncTask<Object,Void, FileCheckError> implements TakeoverHelper.PairingCounter{

    /**
     * Set in onPreExecute when a speaker was selected, and also in doInBackground when waiting on
     * an active current zone fails, so that onPostExecute unpairs that zone.
     */
    private boolean hasSpeaker;

    /**
     * Holds the current zone when no speaker was selected. Stays null when pairToFreeZone returned null.
     */
    private ZoneId speakerSession;

    /**
     * Called once at the end of onPostExecute; RadioDotComManager passes itself here, and its
     * dismiss frees it to start the next task.
     */
    private final Dismissable listener;

    private final NowPlayingKind kind;

    private final LocalBroadcastManager callback;

    private Station station;

    private Episode episode;

    public enum NowPlayingKind {
        STATION, EPISODE
    }

    /**
     * The item is cast by kind: STATION expects a Station, any other kind including null expects
     * an Episode, and a mismatched item throws ClassCastException here.
     */
    public NowPlayingTask(Object itemToBePlayed, NowPlayingKind kind, Dismissable listener, LocalBroadcastManager callback) {
        this.kind = kind;
        if (kind == NowPlayingKind.STATION) {
            station = (Station) itemToBePlayed;
        } else {
            episode = (Episode) itemToBePlayed;
        }
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Only UNSUPPORTED triggers the unpair; other error codes skip it.
        if(hasSpeaker && result == FileCheckError.UNSUPPORTED && speakerSession != null) {
            TakeoverHelper.unpairZone(speakerSession);
        }
        Intent serviceIntent = new Intent();
        if (result == FileCheckError.NO_ERROR) {
            // Go to now playing
            if (kind == NowPlayingKind.STATION) {
                serviceIntent.setAction("com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action");
            } else {
                serviceIntent.setAction("com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
            }
        } else {
            // Broadcast an error message
            serviceIntent.setAction("com.solrovia.playfi.radiodotcom.now_playing_failure");
            serviceIntent.putExtra("com.solrovia.playfi.radiodotcom.error_code", RadioDotComActivity.errorToStringResource(result));
        }
        callback.sendBroadcast(serviceIntent);
        // The listener may be null; when present, dismiss runs after the broadcast whatever the
        // result.
        if (listener != null) {
            listener.dismiss();
        }
    }

    /**
     * Lets TakeoverHelper, which receives this task as its PairingCounter in waitForPairing, read
     * the AsyncTask cancelled flag.
     */
    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action");
        callback.sendBroadcast(serviceIntent);
        // Runs on the UI thread before doInBackground, so hasSpeaker and speakerSession are set
        // before the background checks read them.
        DeviceGroup selectedSpeaker = RadioDotComManager.getInstance().getSelectedSpeaker();
        if (selectedSpeaker != null) {
            hasSpeaker = true;
            speakerSession = TakeoverHelper.pairToFreeZone(selectedSpeaker);
        }
    }

    @Override
    protected FileCheckError doInBackground(Object... params) {
        // pairToFreeZone gave no zone, so the task fails without waiting.
        if (hasSpeaker && (speakerSession == null)) {
            return FileCheckError.UNSUPPORTED;
        }
        if (hasSpeaker) {
            // The speaker is read again from the shared manager; if it was cleared since
            // onPreExecute, the task fails.
            DeviceGroup selectedSpeaker = RadioDotComManager.getInstance().getSelectedSpeaker();
            List<DeviceGroup> speakerList = RadioDotComManager.getInstance().getSpeakerList();
            if ((selectedSpeaker == null) || (!TakeoverHelper.waitForPairing(speakerSession, selectedSpeaker, speakerList, this))) {
                return FileCheckError.UNSUPPORTED;
            }
            // Clearing the selection after a successful pairing means the next task plays to the
            // current zone without pairing again.
            RadioDotComManager.getInstance().setSpeakerAndList(null, null);
        } else {
            // With no selected speaker the current zone is used; an inactive zone skips the wait
            // and goes straight to playback.
            speakerSession = AppSession.getInstance().getCurrentZone();
            if (PlayFiController.getInstance().isZoneActive(speakerSession)) {
                if (!TakeoverHelper.waitForPairing(speakerSession, null, null, this)) {
                    hasSpeaker = true;
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }
        if (kind == NowPlayingKind.STATION) {
            // Playback targets AppSession's current zone, not speakerSession.
            return RadioDotComSingleton.getInstance().startStationPlayback(station, AppSession.getInstance().getCurrentZone());
        }
        else {
            return RadioDotComSingleton.getInstance().startEpisodePlayback(episode, AppSession.getInstance().getCurrentZone());
        }
    }
}
