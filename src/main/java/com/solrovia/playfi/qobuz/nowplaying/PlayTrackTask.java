/*
 * Starts Qobuz playback of a track list on the current zone and reports the outcome through local
 * broadcasts and an optional ActiveStateListener. onPreExecute broadcasts a loading request and,
 * if a speaker group is selected, pairs it to a free zone. doInBackground waits for that pairing
 * to settle, or for the active current zone, and then asks the service to play. onPostExecute
 * releases the pairing on a takeover failure, broadcasts either the now-playing screen or a
 * failure with an error code, and marks the listener active only on NO_ERROR. The start index must
 * be passed as the first argument to execute.
 */
package com.solrovia.playfi.qobuz.nowplaying;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.common.ActiveStateListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PlayTrackTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final List<Track> tracks;
    private final LocalBroadcastManager broadcastManager;
    private final AppSession settings;
    private final QobuzService qobuzService;
    private final ActiveStateListener stateListener;
    private final boolean shuffle;
    private final boolean singleTrack;
    private boolean usesSpeaker;
    private ZoneId speakerSession;
    /**
     * Set only when the service throws. Its presence makes the failure broadcast carry the
     * exception rather than a string resource.
     */
    private QobuzException qobuzError;

    public PlayTrackTask(List<Track> tracks, LocalBroadcastManager localBroadcastManager,
                         ActiveStateListener stateListener, boolean shuffle, boolean singleTrack) {
        this.tracks = tracks;
        this.broadcastManager = localBroadcastManager;
        settings = AppSession.getInstance();
        qobuzService = QobuzService.getInstance();
        this.stateListener = stateListener;
        this.shuffle = shuffle;
        this.singleTrack = singleTrack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent loadingFragmentIntent = new Intent();
        loadingFragmentIntent.setAction("com.solrovia.playfi.qobuz.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(loadingFragmentIntent);

        // Unlike album queuing, no zone is stored when nothing is selected. The current zone is
        // read again from settings at each later use.
        DeviceGroup selectedDeviceGroup = QobuzUiManager.getInstance().getCurrentItem();
        if (selectedDeviceGroup != null) {
            usesSpeaker = true;
            speakerSession = TakeoverHelper.pairToFreeZone(selectedDeviceGroup);
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... args) {
        // A selected group that could not be paired is reported as UNSUPPORTED, the same code the
        // other takeover failures use.
        if (usesSpeaker && speakerSession == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (usesSpeaker) {
            QobuzUiManager qobuzUiManager = QobuzUiManager.getInstance();
            DeviceGroup oldSelectedDeviceGroup = qobuzUiManager.getCurrentItem();
            List<DeviceGroup> oldQueueSpeakers = qobuzUiManager.getQueueItems();
            // A missing selection counts as a failed takeover
            boolean isSessionValid = oldSelectedDeviceGroup != null && TakeoverHelper.waitForPairing(speakerSession, oldSelectedDeviceGroup, oldQueueSpeakers, this);

            if (!isSessionValid) {
                return FileCheckError.UNSUPPORTED;
            }
            // After a successful takeover the UI manager's queue selection is cleared.
            qobuzUiManager.setQueue(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(settings.getCurrentZone())) {
            boolean isSessionValid = TakeoverHelper.waitForPairing(settings.getCurrentZone(), null, null, this);

            if (!isSessionValid) {
                usesSpeaker = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        // The first argument is the start index, so execute must be called with at least one
        // Integer.
        final int index = args[0];
        try {
            if (singleTrack) {
                // In single-track mode only the index is sent, and the tracks list is not passed.
                return qobuzService.playTrackAt(index, settings.getCurrentZone());
            } else if(tracks != null && tracks.size() > 0) {
                // A non-empty list is played from the index, with the shuffle flag passed through.
                // A null or empty list falls to INVALID_METADATA.
                return qobuzService.playTracks(tracks, index, true, shuffle, settings.getCurrentZone());
            } else {
                return FileCheckError.INVALID_METADATA;
            }
        } catch (QobuzException e) {
            e.printStackTrace();
            qobuzError = e;
            // The exception is kept for the failure broadcast, and the result code marks the
            // failure.
            return FileCheckError.ERROR_IN_CHECKTYPE;
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError error) {
        super.onPostExecute(error);

        // Unpairing happens only for UNSUPPORTED and when a zone was paired. Playback errors after
        // a successful pairing leave the zone paired.
        if (usesSpeaker && error == FileCheckError.UNSUPPORTED) {
            if (speakerSession != null) {
                TakeoverHelper.unpairZone(speakerSession);
            }
        }

        if (error == FileCheckError.NO_ERROR) {
            final Intent fragmentIntent = new Intent();
            fragmentIntent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
            fragmentIntent.putExtra("com.solrovia.playfi.qobuz.extra.cancellable", true);
            broadcastManager.sendBroadcast(fragmentIntent);
        } else {
            final Intent fragmentIntent = new Intent();
            fragmentIntent.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
            if (qobuzError != null) {
                fragmentIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzError);
            } else {
                // Without an exception, the failure code is turned into a string resource for the
                // receiver to show.
                fragmentIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", QobuzActivity.getFileFormatErrorStringRes(error));
            }
            broadcastManager.sendBroadcast(fragmentIntent);
        }

        if (stateListener != null) {
            // The listener is told whether playback started, so any code other than NO_ERROR marks
            // it inactive.
            stateListener.setActive(error == FileCheckError.NO_ERROR);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
