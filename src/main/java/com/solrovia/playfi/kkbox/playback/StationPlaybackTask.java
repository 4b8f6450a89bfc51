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
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * A {@link BackgroundTask} used to start playback of {@link Station} objects. In the event playback of a
 * {@link Station} could not be started, an error {@link Intent} will be broadcast to
 * indicate the failure and completion
 */
public class StationPlaybackTask

     extends BackgroundTask<Integer, Void, FileCheckError>
             implements TakeoverHelper.PairingCounter {

    private final Station station;

    private final LocalBroadcastManager broadcaster;

    private final ResultCallback listener;

    /**
     * Zone returned by pairToFreeZone in beforeExecute, or the app's current zone when no current
     * zone was set. afterExecute unpairs it after an UNSUPPORTED result.
     */
    private ZoneId session;

    // only pair to new zones if we're playing to the zone
    private boolean needsSession;

    /**
     * Set only when playStation throws; afterExecute then adds its error enum to the failure
     * intent.
     */
    private KKBoxException playbackError;


    /**
     * Instantiates a new {@link StationPlaybackTask}.
     *
     * @param station {@link Station} to play
     * @param broadcaster object to send a broadcast with status information
     */
    public StationPlaybackTask(Station station, LocalBroadcastManager broadcaster, ResultCallback listener) {
        this.station = station;
        this.broadcaster = broadcaster;
        this.listener = listener;
    }

    /**
     * Runs before doInBackground: the loading intent goes out first, then pairing starts so
     * doInBackground only has to wait for it.
     */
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
            // Set together with session so afterExecute knows a pairing started here may need
            // undoing.
            needsSession = true;
            this.session = TakeoverHelper.pairToFreeZone(source);

        } else {
            this.session = AppSession.getInstance().getCurrentZone();
        }

    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {

        // if we're supposed to pair to a zone but session is null
        // notify user playback isn't supported
        if (needsSession && this.session == null) {
            // pairToFreeZone gave no zone, so there is nothing to wait for.
            return FileCheckError.UNSUPPORTED;
        }

        // if we need a session, wait for the pairing started before execution
        if (needsSession) {
            // pair to this zone
            final KKBoxSingleton bootstrap = KKBoxSingleton.getInstance();
            final DeviceGroup source = bootstrap.getCurrentZone();
            final List<DeviceGroup> sources = bootstrap.getZones();
            // The current zone is read again here; if it is now null, the pairing counts as
            // failed.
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
                // Marks the failure for afterExecute, which unpairs session only if it is not
                // null.
                needsSession = true;
                return FileCheckError.UNSUPPORTED;
            }
        }

        try {
            return KkboxManager.getInstance().playStation(station, AppSession.getInstance().getCurrentZone());
        } catch (final KKBoxException ke) {
            playbackError = ke;
            ke.printStackTrace();
        }

        // Reached only when playStation threw; playbackError holds the cause.
        return FileCheckError.ERROR_IN_CHECKTYPE;

    }

    @Override
    protected void onPostExecute(FileCheckError playbackResult) {

        super.onPostExecute(playbackResult);

        // Pairing is undone only for UNSUPPORTED results; other failures leave the zone paired.
        if (needsSession && playbackResult == FileCheckError.UNSUPPORTED && session != null) {
            TakeoverHelper.unpairZone(session);
        }

        if (playbackResult == FileCheckError.NO_ERROR) {
            Intent successIntent = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
            // Station playback is sent as not cancellable, unlike track playback.
            successIntent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
            broadcaster.sendBroadcast(successIntent);
        } else {
            Intent failureIntent = new Intent();
            failureIntent.setAction("com.solrovia.playfi.kkbox.now_playing_failure");

            int errorStringRes = KKBoxActivity.getFileCheckErrorMessage(playbackResult);

            failureIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorStringRes);

            // Only KKBoxException failures carry an error enum; pairing failures send just the
            // error string resource.
            if (playbackError != null) {
                failureIntent.putExtra("com.solrovia.playfi.kkbox.error_enum", playbackError.getErrorEnum());
            }

            broadcaster.sendBroadcast(failureIntent);
        }

        if (listener != null) {
            // Called on every outcome, after the success or failure intent.
            listener.onResult(PlayfiAppCredentials.PlaybackType.RADIO, playbackResult);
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
