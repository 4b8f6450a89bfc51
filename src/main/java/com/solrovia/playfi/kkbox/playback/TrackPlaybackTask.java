package com.solrovia.playfi.kkbox.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.kkbox.ui.callbacks.ResultCallback;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;
import java.util.Random;

/**
 * A {@link BackgroundTask} used to start playback of {@link Track} objects. In the event playback
 * could not be successfully started, an error {@link Intent} will be broadcast to indicate the failure
 */
public class TrackPlaybackTask

        extends BackgroundTask<Integer, Void, FileCheckError>
        implements
        TakeoverHelper.PairingCounter {

    private final List<Track> tracks;

    /**
     * Manager instance taken at construction and reused for startTracks.
     */
    private final KkboxManager player;

    private final LocalBroadcastManager broadcaster;

    private final boolean shuffle;

    private final ResultCallback listener;

    /**
     * Zone from pairToFreeZone; the app's current zone when no current zone was set in
     * beforeExecute.
     */
    private ZoneId session;

    // only pair to new zones if we're playing to the zone
    private boolean needsSession;

    /**
     * Instantiates a new {@link TrackPlaybackTask}.
     *
     * @param tracks list of tracks to be added to the player
     * @param broadcaster object to send broadcasts with status information
     * @param listener object used to notify playback response
     * @param shuffle whether or not to enable shuffle
     */
    public TrackPlaybackTask(List<Track> tracks, LocalBroadcastManager broadcaster,
            ResultCallback listener, boolean shuffle) {
        player = KkboxManager.getInstance();
        this.tracks = tracks;
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.shuffle = shuffle;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        Intent preExecutionIntent = new Intent();
        preExecutionIntent.setAction("com.solrovia.playfi.kkbox.launch_now_playing_loading");
        broadcaster.sendBroadcast(preExecutionIntent);

        final KKBoxSingleton session = KKBoxSingleton.getInstance();
        final DeviceGroup source = session.getCurrentZone();
        // check if current player is pairable (is a speaker)
        if (source != null) {
            needsSession = true;
            // Pairing starts before execution so doInBackground only has to wait for it.
            this.session = TakeoverHelper.pairToFreeZone(source);

        } else {
            this.session = AppSession.getInstance().getCurrentZone();
        }

    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        FileCheckError response;
        // No free zone could be paired, so playback is reported as UNSUPPORTED.
        if (needsSession && this.session == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (needsSession) {
            // pair to this zone
            final KKBoxSingleton bootstrap = KKBoxSingleton.getInstance();
            final DeviceGroup source = bootstrap.getCurrentZone();
            final List<DeviceGroup> sources = bootstrap.getZones();
            // The current zone is read again; a null zone counts as a failed pairing.
            final boolean didPair = source != null && TakeoverHelper.waitForPairing(this.session, source, sources, this);

            if (!didPair) {
                return FileCheckError.UNSUPPORTED;
            }

            // clear the queued zone, we're playing to it
            bootstrap.setZones(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(this.session)) {
            // don't pair to zone, but wait for possible current zone pairings to complete
            final boolean didPair = TakeoverHelper.waitForPairing(this.session, null, null, this);
            if (!didPair) {
                // Flags the failure so afterExecute unpairs session when it is set.
                needsSession = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        // Requires at least one argument, the start index into tracks.
        int playIndex = params[0];

        if (shuffle) {
            Random rand = new Random(System.nanoTime());
            // Shuffle ignores the requested index and picks a start in 0 to size minus 1. An empty
            // tracks list makes nextInt throw IllegalArgumentException.
            playIndex = rand.nextInt(tracks.size());
        }

        // startTracks reports errors through its return value; nothing is caught here.
        response = this.player.startTracks(tracks, playIndex, true, AppSession.getInstance().getCurrentZone(), shuffle);
        return response;
    }

    @Override
    protected void onPostExecute(FileCheckError playbackResult) {
        super.onPostExecute(playbackResult);

        // Undoes the pairing only after an UNSUPPORTED result.
        if (needsSession && playbackResult == FileCheckError.UNSUPPORTED && this.session != null) {
            TakeoverHelper.unpairZone(session);
        }

        if (playbackResult == FileCheckError.NO_ERROR) {
            Intent successIntent = new Intent("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
            // Track playback is sent as cancellable, unlike station playback.
            successIntent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", true);
            broadcaster.sendBroadcast(successIntent);
        } else {
            Intent failureIntent = new Intent();
            failureIntent.setAction("com.solrovia.playfi.kkbox.now_playing_failure");

            int errorStringRes = KKBoxActivity.getFileCheckErrorMessage(playbackResult);

            failureIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorStringRes);
            // No error enum is added here, unlike station playback.
            broadcaster.sendBroadcast(failureIntent);
        }

        if (listener != null) {
            // Called on every outcome, after the broadcast intent.
            listener.onResult(PlayfiAppCredentials.PlaybackType.TRACK, playbackResult);
        }

    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    public boolean isCancelled3() {
        // Lets waitForPairing stop early once this task is cancelled.
        return isCancelled();
    }
}
