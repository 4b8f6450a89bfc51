/*
 * Starts Deezer radio, artist radio or resumed playback on a PlayFi zone, first pairing a selected
 * remote speaker when one is chosen. onPreExecute broadcasts the progress screen and picks the
 * target: a free zone paired to the speaker chosen in DeezerSingleton, or else the app's current
 * zone. doInBackground waits for that pairing, clears the chosen sources on success, then
 * dispatches on the type of radioSource and keeps any DeezerException in lastError. onPostExecute
 * unpairs the zone after a pairing failure, broadcasts the now-playing or failure screen and
 * notifies the listener.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.callbacks.PlayerListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.AppSession;

import java.util.List;

public class PlayRadioTask extends BackgroundTask<Void,Void,FileCheckError> implements TakeoverHelper.PairingCounter {
    private final DeezerFacade api;
    private final LocalBroadcastManager broadcastManager;
    private final PlayerListener callback;
    /**
     * null resumes playback, an Artist starts artist radio and a Radio plays that station; any
     * other type ends with ERROR_IN_CHECKTYPE.
     */
    private Object radioSource;
    private final AppSession appState;
    private ZoneId speakerSession;
    private DeezerException lastError;
    /**
     * Set when pairing to a chosen speaker was started, or when an active local zone could not be
     * taken over; onPostExecute unpairs speakerSession only when this is true and the result is
     * UNSUPPORTED.
     */
    private boolean usingRemoteSpeaker;

    public PlayRadioTask(Object radioSource, LocalBroadcastManager broadcastManager, PlayerListener callback) {
        api = DeezerFacade.getInstance();

        appState = AppSession.getInstance();
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.radioSource = radioSource;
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
            // pairToFreeZone runs on the main thread before doInBackground; a null result is
            // turned into UNSUPPORTED there.
            speakerSession = TakeoverHelper.pairToFreeZone(selectedSpeaker);
        } else {
            speakerSession = appState.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        try {
            if(usingRemoteSpeaker && speakerSession==null) {
                return FileCheckError.UNSUPPORTED;
            } else if(usingRemoteSpeaker) {
                DeezerSingleton singleton = DeezerSingleton.getInstance();
                // The current source is read again, so if it was cleared after onPreExecute the
                // pairing counts as failed.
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
                    // The chosen sources are cleared only after a successful pairing; on failure
                    // the selection is left as it was.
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

            // Playback targets the current zone read at this point, after any pairing, rather than
            // speakerSession.
            ZoneId session = appState.getCurrentZone();
            if(radioSource == null) {
                return api.startPlayback(session);
            } else if(radioSource instanceof Artist) {
                if(((Artist) radioSource).isArtistRadioAvailable()) {
                    return api.playArtist((Artist) radioSource, session);
                } else {
                    // Thrown so that the catch records PLAYFI_DEEZER_ARTIST_NO_RADIO in lastError
                    // and the failure broadcast carries it.
                    throw new DeezerException(DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO);
                }
            } else if(radioSource instanceof Radio) {
                return api.playRadio((Radio) radioSource, session);
            }

        } catch (DeezerException e) {
            e.printStackTrace();
            lastError = e;
        }
        // Reached after a caught exception or an unknown radioSource type; the value is not
        // NO_ERROR, so onPostExecute takes the failure path.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError error) {
        super.onPostExecute(error);
        if(usingRemoteSpeaker && error == FileCheckError.UNSUPPORTED && speakerSession!=null) {
            TakeoverHelper.unpairZone(speakerSession);
        }
        if(error == FileCheckError.NO_ERROR) {
            Intent message = new Intent();
            message.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
            message.putExtra("com.solrovia.playfi.deezer.extra.cancellable", true);
            broadcastManager.sendBroadcast(message);
        } else {
            Intent message = new Intent();
            message.setAction("com.solrovia.playfi.deezer.now_playing_failure");
            if(lastError!=null) {
                Log.i("DEEZER", "onPostExecute: ERROR ENUM : "+lastError.getErrorEnum());
                // With a recorded exception the whole DeezerException is attached; otherwise the
                // string resource for the FileCheckError is sent.
                message.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum",lastError);
            } else {
                message.putExtra("com.solrovia.playfi.deezer.extra.error_code", DeezerActivity.getFileErrorStringRes(error));
            }
            broadcastManager.sendBroadcast(message);
        }
        if(callback !=null) {
            callback.onPlayerChanged(error);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
