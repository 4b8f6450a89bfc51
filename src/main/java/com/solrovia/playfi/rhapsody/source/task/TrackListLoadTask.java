/*
 * Queues a given list of Rhapsody tracks for playback from a chosen position, first pairing
 * pending speakers into a free zone when RhapsodySingleton holds a device group. onPreExecute
 * broadcasts the loading action and picks the zone. doInBackground waits for any pairing and then
 * calls createQueue with the position passed to execute. onPostExecute unpairs after an
 * UNSUPPORTED result, broadcasts now-playing or failure, and tells the listener TRACK.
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
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class TrackListLoadTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    private final List<RhapsodyTrack> tracks;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final PlaybackCompletionListener listener;
    private final RhapsodyService rhapsodyService = RhapsodyService.getInstance();
    private final AppSession settings = AppSession.getInstance();
    /**
     * Sent as the pop_now_playing_queue_now_playing_fragment extra when loading succeeds.
     */
    private final boolean showNowPlayingQueue;
    /**
     * Passed straight to createQueue as its last argument.
     */
    private final boolean startFromFirst;

    /**
     * Set only when createQueue throws, so that onPostExecute sends the exception instead of a
     * mapped error string.
     */
    private RhapsodyException error;

    /**
     * True after a pairing attempt, or when an active zone could not be taken over; it controls
     * unpairing in onPostExecute.
     */
    private boolean speakerRouted;
    private ZoneId speakerHandle;

    public TrackListLoadTask(List<RhapsodyTrack> tracks, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, PlaybackCompletionListener listener,
            boolean showNowPlayingQueue, boolean startFromFirst) {
        this.tracks = tracks;
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.showNowPlayingQueue = showNowPlayingQueue;
        this.startFromFirst = startFromFirst;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (broadcaster != null) {
            Intent showFragment = new Intent();
            showFragment.setAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
            broadcaster.sendBroadcast(showFragment);
        }

        // A pending device group means the tracks must play on a newly paired free zone instead of
        // the current one.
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
        // No free zone could be paired, so the task stops before waiting.
        if (speakerRouted && speakerHandle == null) {
            return FileCheckError.UNSUPPORTED;
        }

        if (speakerRouted) {
            RhapsodySingleton mSingleton = RhapsodySingleton.getInstance();
            DeviceGroup containedSpeaker = mSingleton.getCurrentTrack();
            List<DeviceGroup> pausing = mSingleton.getTrackQueue();
            // Waits with the pending group and the paused groups list, and ends as UNSUPPORTED if
            // the group has gone or the wait fails.
            if (containedSpeaker == null || !TakeoverHelper.waitForPairing(speakerHandle, containedSpeaker, pausing, this)) {
                return FileCheckError.UNSUPPORTED;
            }
            // Clears the queue state in RhapsodySingleton after a successful pairing.
            mSingleton.setQueue(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(speakerHandle) && !TakeoverHelper.waitForPairing(speakerHandle, null, null, this)) {
            // Marked as routed so that onPostExecute unpairs the current zone after a failed
            // takeover.
            speakerRouted = true;
            return FileCheckError.UNSUPPORTED;
        }

        // The caller must pass the start position as the first execute argument. With no argument
        // this throws ArrayIndexOutOfBoundsException, which is not caught.
        int position = params[0];
        try {
            // The queue goes to the session's current zone as read now, starting at position in
            // tracks.
            return rhapsodyService.createQueue(tracks, position, settings.getCurrentZone(), startFromFirst);
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }
        // Reached only when createQueue threw, since every other path returns earlier.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Unpairs only when this task routed speakers and ended as UNSUPPORTED with a known zone.
        if (speakerRouted && result == FileCheckError.UNSUPPORTED && speakerHandle != null) {
            TakeoverHelper.unpairZone(speakerHandle);
        }

        Intent show = new Intent();
        if (result == FileCheckError.NO_ERROR) {
            show.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
            // The caller's showNowPlayingQueue flag is forwarded, where AlbumPlaylistLoadTask
            // always sends false.
            show.putExtra("pop_now_playing_queue_now_playing_fragment", showNowPlayingQueue);
        } else {
            show.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");
            if (error != null) {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum", error);
            } else {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", RhapsodyActivity.getFileFormatErrorString(result));
            }
        }

        if (broadcaster != null) {
            broadcaster.sendBroadcast(show);
        }

        if (listener != null) {
            // The listener is told TRACK for both success and failure.
            listener.onPlaybackComplete(RhapsodyConstants.ContentType2.TRACK, result);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
