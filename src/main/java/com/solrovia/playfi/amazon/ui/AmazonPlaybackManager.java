/*
 * Coordinates playback for the music service from one shared instance. It remembers the chosen
 * speaker and the filtered speaker list, and it starts playback tasks from intent extras. A
 * busy/free flag gates playContent, and only onPlaybackDone frees it again; the manager passes
 * itself to each task as the PlaybackCallback. It also turns Playable objects into Gson JSON and
 * back, which AmazonPresetSingleton and AmazonSlingInfoProvider use for preset extra data. It also
 * maps streaming-quality values to localized labels.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.amazon.task.PlayAmazonTask;
import com.solrovia.playfi.amazon.task.PlayRadioTask;
import com.solrovia.playfi.amazon.task.PlaybackCallback;
import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.amazon.StreamingQualityEnum;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class AmazonPlaybackManager implements PlaybackCallback {

    // List of speakers filtered to be compatible with Amazon Music.
    private List<DeviceGroup> speakerList;
    private DeviceGroup currentSpeaker;

    /**
     * Starts FREE. playContent sets it to BUSY when it launches a task, and within this class only
     * onPlaybackDone sets it back to FREE. While it is BUSY, every playContent call returns false
     * without doing anything.
     */
    private PlaybackState playbackState = PlaybackState.FREE;


    private enum PlaybackState {
        BUSY, FREE
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE the first time getInstance touches
     * this nested class, which makes it lazy without explicit locking.
     */
    private static class SingletonHolder {
        private static final AmazonPlaybackManager INSTANCE = new AmazonPlaybackManager();
    }

    public static AmazonPlaybackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<DeviceGroup> getSpeakerList() {
        return speakerList;
    }

    public DeviceGroup getCurrentSpeaker() {
        return currentSpeaker;
    }

    @Override
    public void onPlaybackDone() {
        // Called back by a playback task; it reopens the gate so the next playContent call can
        // start a task.
        setPlaybackState(PlaybackState.FREE);
    }

    /**
     * Save the current selected speaker.
     *
     * @param speaker The current speaker
     */
    public void setSpeaker(DeviceGroup speaker, List<DeviceGroup> speakerList) {
        // Both references are stored as passed, so getSpeakerList hands back the caller's own list
        // object.
        currentSpeaker = speaker;
        this.speakerList = speakerList;
    }

    /**
     * Updates the speaker's playback state.
     *
     * @param playbackState BUSY or FREE
     */
    private void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Start play from a content intent
     *
     * @param contentMode {@link AmazonConfig.ContentMode} The content mode
     * @param extras the extras related to the action
     */
    public boolean playContent(AmazonConfig.ContentMode contentMode, Bundle extras, androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager) {
        boolean startPlayback = false;

        // Start the playback
        if (playbackState.equals(PlaybackState.FREE) && extras != null && extras.getSerializable("com.solrovia.playfi.amazon.extra.playable") != null) {
            setPlaybackState(PlaybackState.BUSY);
            startPlayback = true;

            // If the extra is missing, getSerializable yields null and the task receives a null
            // container.
            ContainerInfo2 containerInfo = (ContainerInfo2) extras.getSerializable("com.solrovia.playfi.amazon.extra.container_info");

            switch (contentMode) {
                case RADIO:
                    Playable radioPlayable = (Playable) extras.getSerializable("com.solrovia.playfi.amazon.extra.playable");
                    new PlayRadioTask(radioPlayable, localBroadcastManager, this, containerInfo).execute();
                    break;
                case PLAYABLE:
                    Playable playable = (Playable) extras.getSerializable("com.solrovia.playfi.amazon.extra.playable");
                    // Single item: the list argument is null, shuffle comes from the manager's
                    // current state, and this manager is the task's callback.
                    new PlayAmazonTask(playable, null, contentMode, localBroadcastManager, this, AmazonManager.getInstance().isShuffleActive(), containerInfo).execute();
                    break;
                case PLAYALL:
                    if (extras.getSerializable("com.solrovia.playfi.amazon.extra.playable") != null) {
                        // For PLAYALL the same playable key holds a list of Playables, not
                        // a single Playable.
                        ArrayList<Playable> itemDescriptions = (ArrayList<Playable>) extras.getSerializable("com.solrovia.playfi.amazon.extra.playable");
                        new PlayAmazonTask(null, itemDescriptions, contentMode, localBroadcastManager, this, AmazonManager.getInstance().isShuffleActive(), containerInfo).execute();
                    }
                    break;
                default:
                    break;
            }

        }

        return startPlayback;
    }

    public String serializePlayable(Playable playable) {
        // A new Gson is built on each call; deserializePlayable reverses this, and presets store
        // this JSON as their extra data.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.toJson(playable);
    }

    public Playable deserializePlayable(String playableJson) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(playableJson, Playable.class);
    }

    /**
     * Returns an empty string when res is null or the quality has no case here. Each Ultra HD
     * value joins the shared Ultra HD label and its sample-rate label with " - ". For example,
     * ULTRA_HD_96KHz gives the Ultra HD string, then " - ", then the 96 kHz string.
     */
    public static String getQualityLabel(Resources res, StreamingQualityEnum quality) {
        String qualityMessage = "";
        if (res != null) {
            switch (quality) {
                case HD:
                    qualityMessage = res.getString(R.string.Amazon_Streaming_HD);
                    break;
                case STANDARD:
                    qualityMessage = res.getString(R.string.Amazon_Streaming_Standard);
                    break;
                case ULTRA_HD_192KHz:
                    qualityMessage = res.getString(R.string.Amazon_Streaming_Ultra_HD) + " - " + res.getString(R.string.Amazon_Streaming_Ultra_HD_192kHz);
                    break;
                case ULTRA_HD_96KHz:
                    qualityMessage = res.getString(R.string.Amazon_Streaming_Ultra_HD) + " - " + res.getString(R.string.Amazon_Streaming_Ultra_HD_96kHz);
                    break;
                case ULTRA_HD_48KHz:
                    qualityMessage = res.getString(R.string.Amazon_Streaming_Ultra_HD) + " - " + res.getString(R.string.Amazon_Streaming_Ultra_HD_48kHz);
                    break;
            }
        }
        return qualityMessage;
    }

    /**
     * The different type of container used by the different display types in Amazon
     */
    public enum ContainerType {
        PLAYLIST,
        STATION,
        NODE,
        SEARCH
    }

    /**
     * The list of different ways of displaying the Amazon view.
     */
    public enum ListDisplayType {
        TAB,
        INLINE,
        UNKNOWN
    }
}
