package com.solrovia.playfi.radiodotcom;

import com.solrovia.playfi.radiodotcom.task.NowPlayingTask;
import com.solrovia.playfi.radiodotcom.ui.d.Dismissable;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.radiodotcom.PlaybackCallback;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Holds the speaker selected for radio.com playback and starts one {@link NowPlayingTask} at a time.
 */
public class RadioDotComManager implements Dismissable, PlaybackCallback {

    private final String singletonName = "RadioDotComSingleton";

    private DeviceGroup selectedSpeaker;

    private List<DeviceGroup> speakerList;

    private enum PlaybackState {
        BUSY, FREE
    }

    /**
     * FREE until startPlayback succeeds, then BUSY until dismiss(). Only dismiss() sets it back,
     * so while BUSY every startPlayback call returns false.
     */
    private PlaybackState playbackState = PlaybackState.FREE;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance() call. JVM class initialisation runs this once, even
         * with concurrent callers.
         */
        private static final RadioDotComManager INSTANCE = new RadioDotComManager();
    }

    public static RadioDotComManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public List<DeviceGroup> getSpeakerList() {
        return speakerList;
    }

    private RadioDotComManager(){
        // Registration happens when the instance is first created, so no callbacks arrive before
        // someone calls getInstance().
        RadioDotComSingleton.getInstance().addListener(this);
    }

    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    @Override
    public void dismiss() {
        // NowPlayingTask calls this at the end of onPostExecute, which lets the next startPlayback
        // run.
        setPlaybackState(PlaybackState.FREE);
    }

    public DeviceGroup getSelectedSpeaker() {
        return selectedSpeaker;
    }

    /**
     * Starts a {@link NowPlayingTask} for the given item unless one is already running.
     *
     * @param pastItem the station or episode to play
     * @param kind whether the item is a station or an episode
     * @param callback receives the broadcast intents of the task
     * @return true if a task was started
     */
    public boolean startPlayback(Object pastItem, NowPlayingTask.NowPlayingKind kind, LocalBroadcastManager callback) {
        // A null item returns false and leaves the state untouched.
        if (playbackState.equals(PlaybackState.FREE) && pastItem != null) {
            setPlaybackState(PlaybackState.BUSY);

            // Passes itself as the Dismissable so the finished task frees the state.
            new NowPlayingTask(pastItem, kind, this, callback).execute();
            return true;
        }

        return false;
    }

    @Override
    public void onStateChanged() {

    }

    /**
     * NowPlayingTask reads both values, and clears them to null after a successful pairing.
     */
    public void setSpeakerAndList(DeviceGroup selectedSpeaker, List<DeviceGroup> speakerList) {
        this.selectedSpeaker = selectedSpeaker;
        this.speakerList = speakerList;
    }
}
