/*
 * Plays a list of Deezer tracks, or a single track, on a PlayFi zone, first pairing a selected
 * remote speaker when one is chosen. onPreExecute sends the progress broadcast and decides between
 * pairing a free zone to the chosen speaker and using the app's current zone. doInBackground waits
 * for pairing, then calls playTrackById or playTracks with the shuffle and repeat flags.
 * onPostExecute undoes a failed pairing, broadcasts the now-playing or failure screen and calls
 * the listener.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.callbacks.PlayerListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.AppSession;

import java.util.List;

public class PlayTracksTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final DeezerFacade api;
    private final List<Track> tracks;
    private final ContainerInfo container;
    private final LocalBroadcastManager broadcastManager;
    private final PlayerListener callback;
    /**
     * When true, the integer given to execute is passed to playTrackById, and tracks, container,
     * shuffle and repeat are not used.
     */
    private final boolean singleTrack;
    private final boolean shuffle;
    private final boolean repeat;
    private final AppSession appState;
    /**
     * Also set when an active local zone cannot be taken over, so that onPostExecute unpairs
     * speakerSession after an UNSUPPORTED result.
     */
    private boolean usingRemoteSpeaker;
    private ZoneId speakerSession;

    public PlayTracksTask(List<Track> tracks, ContainerInfo container, boolean shuffle, boolean singleTrack, boolean repeat,
                          LocalBroadcastManager broadcastManager, PlayerListener callback) {
        api = DeezerFacade.getInstance();

        appState = AppSession.getInstance();
        this.tracks = tracks;
        this.container = container;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.shuffle = shuffle;
        this.singleTrack = singleTrack;
        this.repeat = repeat;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent message = new Intent();
        message.setAction("com.solrovia.playfi.deezer.now_playing_progress_fragment");
        broadcastManager.sendBroadcast(message);

        DeviceGroup selectedSpeaker = DeezerSingleton.getInstance().getCurrentSource();
        if(selectedSpeaker != null) {
            usingRemoteSpeaker = true;
            speakerSession = TakeoverHelper.pairToFreeZone(selectedSpeaker);
        } else {
            speakerSession = appState.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // A null session from pairToFreeZone in onPreExecute ends the run here with UNSUPPORTED.
        if(usingRemoteSpeaker && speakerSession==null) {
            return FileCheckError.UNSUPPORTED;
        } else if(usingRemoteSpeaker) {
            DeezerSingleton singleton = DeezerSingleton.getInstance();
            DeviceGroup selectedSpeaker = singleton.getCurrentSource();
            List<DeviceGroup> selectedSpeakers = singleton.getSources();
            boolean pairedToFreeZone;
            if(selectedSpeaker!=null) {
                pairedToFreeZone = TakeoverHelper.waitForPairing(speakerSession, selectedSpeaker, selectedSpeakers, this);
            } else {
                pairedToFreeZone = false;
            }

            if(!pairedToFreeZone) {
                return FileCheckError.UNSUPPORTED;
            } else {
                // The chosen sources are cleared only once the chosen speaker has paired.
                singleton.setSources(null,null);
            }

        } else if(PlayFiController.getInstance().isZoneActive(speakerSession)) {
            boolean pairedToFreeZone = TakeoverHelper.waitForPairing(speakerSession, null, null, this);
            if(!pairedToFreeZone) {
                // This marks the run as remote so onPostExecute unpairs speakerSession.
                usingRemoteSpeaker = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        // execute must be given at least one Integer; with none, reading params[0] throws.
        int startIndex = params[0];

        if(singleTrack) {
            // The integer from execute is passed as the track id, and playback goes to the current
            // zone read now, after any pairing.
            return api.playTrackById(startIndex,appState.getCurrentZone());
        } else {
            return api.playTracks(tracks, container, startIndex, false, repeat, appState.getCurrentZone(), shuffle);
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError error) {
        super.onPostExecute(error);
        // Unpairing happens only for UNSUPPORTED; other FileCheckError values leave the zone
        // paired.
        if(usingRemoteSpeaker && error == FileCheckError.UNSUPPORTED && speakerSession!=null) {
            TakeoverHelper.unpairZone(speakerSession);
        }
        Intent message = new Intent();
        if(error == FileCheckError.NO_ERROR) {
            message.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
            message.putExtra("com.solrovia.playfi.deezer.extra.cancellable", true);
        } else {
            // The failure broadcast carries the string resource id that DeezerActivity maps from
            // the error, for example UNSUPPORTED after a failed pairing.
            int errorCode = DeezerActivity.getFileErrorStringRes(error);
            message.setAction("com.solrovia.playfi.deezer.now_playing_failure");
            message.putExtra("com.solrovia.playfi.deezer.extra.error_code", errorCode);
        }
        broadcastManager.sendBroadcast(message);
        if(callback !=null) {
            callback.onPlayerChanged(error);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
