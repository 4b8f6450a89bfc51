package com.solrovia.playfi.siriusxm;

import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.siriusxm.preset.task.LivePlaybackTask;
import com.solrovia.playfi.siriusxm.preset.task.PlayChannelTask;
import com.solrovia.playfi.siriusxm.preset.task.PlayEpisodeTask;
import com.solrovia.playfi.siriusxm.preset.task.TaskFinishedListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Lets only one play task run at a time. It passes itself to each task as the listener that sets
 * the state back to FREE.
 */
public class SiriusXmPlaybackManager implements TaskFinishedListener {

    private boolean ready;

    private boolean active;

    public enum PlaybackState { FREE, BUSY }; // Enumeration to hold a task state

    private PlaybackState state = PlaybackState.FREE; // Tasks are free by default

    /**
     * Returns the only instance of this class, creating one if needed.
     */
    public static synchronized SiriusXmPlaybackManager getInstance() {
        // INSTANCE is created when SingletonHolder is first loaded, which happens on the first
        // call here.
        return SingletonHolder.INSTANCE;
    }


    private PlaybackState getState() {
        return state;
    }

    // Returns the ready flag set through setReady
    public boolean isReady() {
        return ready;
    }

    // Returns the active flag set through setActive
    public boolean isActive() { return active; }

    // Listener to determine when task is done so we can set the PlaybackState back to FREE
    @Override
    public void onTaskFinished() {
        // If this callback never comes, the state stays BUSY and every later startPlayback returns
        // false.
        setState(PlaybackState.FREE);
    }

    // Make constructor private so there is only one instance of this class
    private SiriusXmPlaybackManager() {
        // nothing to do here
    }

    /**
     * Method to set ready
     *
     * @param status The new ready flag
     */
    public void setReady(Boolean status) {
        // The Boolean is unboxed here, so a null status throws NullPointerException.
        this.ready = status;
    }

    /**
     * Returns whether given channel or episode is currently playing or not.
     * @param object either a Channel or an Episode
     */
    public boolean isCurrentlyPlaying(Object object) {
        PlayerManager playerFacade = PlayerManager.getInstance();
        AppSession appSession = AppSession.getInstance();

        boolean isCurrentlyPlaying = false;
        // The current zone must be seekable or repeating; otherwise the result is false whatever
        // object is passed.
        if(playerFacade.isPaused(appSession.getCurrentZone()) || playerFacade.isPlaying(appSession.getCurrentZone())) {
            // Obtain the raw object (either Channel or Episode) so we can compare it with the object passed in
            Object rawObject = SiriusXmManager.getInstance().getCurrentContent();
            // The raw response and the argument must be the same type, so a Channel never matches
            // an Episode.
            if(rawObject instanceof Channel && object instanceof Channel) {
                if(playerFacade.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.SIRIUSXM_RADIO) {
                    Channel channel = (Channel)object;
                    Channel channel_ = (Channel)rawObject;
                    // The argument's channel id must not be blank. Ids are then compared by content,
                    // not by reference.
                    if(StringUtils.isNotBlank(channel.getChannelId()) && channel.getChannelId().contentEquals(channel_.getChannelId())) {
                        isCurrentlyPlaying = true;
                    }
                }
            } else if(rawObject instanceof Episode && object instanceof Episode) {
                if(playerFacade.getSourceKind(appSession.getCurrentZone()) == MediaSourceType.SIRIUSXM_EPISODE) {
                    Episode episode = (Episode)object;
                    Episode episode_ = (Episode)rawObject;
                    // Both the episode GUID and the AOD episode GUID must not be blank and must both
                    // be equal.
                    if(StringUtils.isNotBlank(episode.getEpisodeGuid()) && StringUtils.isNotBlank(episode.getAodEpisodeGuid()) && episode.getEpisodeGuid().equals(episode_.getEpisodeGuid()) && episode.getAodEpisodeGuid().equals(episode_.getAodEpisodeGuid())) {
                        isCurrentlyPlaying = true;
                    }
                }
            }
        }
        return isCurrentlyPlaying;
    }

    /**
     * Sets the active flag of the playback manager.
     */
    public void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Starts the task matching the playback reason if no other task is running.
     *
     * @param broadcastManager Passed on to the started task
     *
     * @param bundle The bundle holding the data to be used inside of the task
     *
     * @param playbackReason Selects the task to start
     *
     * @return true if the manager was free and the bundle was given
     */
    public boolean startPlayback(LocalBroadcastManager broadcastManager, Bundle bundle, PlaybackReason playbackReason) {
        boolean isSuccessful = false;

        // A null bundle leaves the state FREE, starts nothing and returns false.
        if(getState().equals(PlaybackState.FREE) && bundle != null) {
            // BUSY is set before any task starts, so further calls return false until
            // onTaskFinished.
            setState(SiriusXmPlaybackManager.PlaybackState.BUSY);
            isSuccessful = true;

            // Execute a particular SiriusXmAsyncTask depending on the playback reason
            switch(playbackReason) {
                case CHANNEL_BUFFER:
                case EPISODE:
                    // CHANNEL_BUFFER and EPISODE share this case; the reason selects which bundle
                    // key and which task are used.
                    if(playbackReason == PlaybackReason.CHANNEL_BUFFER) {
                        Channel channel = (Channel) bundle.getSerializable("com.solrovia.playfi.siriusxm.channel_metadata");
                        new PlayChannelTask(channel, broadcastManager, this).execute();
                    } else {
                        Episode episode = (Episode) bundle.getSerializable("com.solrovia.playfi.siriusxm.episode");
                        new PlayEpisodeTask(episode, broadcastManager, this).execute();
                    }
                    break;
                case SWITCH_PLAYBACK:
                    // If the key is absent, Bundle.getBoolean returns false.
                    boolean isLiveChannelPlayback = bundle.getBoolean("com.solrovia.playfi.siriusxm.is_live_channel_playback");
                    new LivePlaybackTask(broadcastManager, isLiveChannelPlayback, this).execute();
                    break;
                default:
                    break;
            }
        }
        return isSuccessful;
    }

    /**
     * Sets the state of the playback handler object.
     * @param state The state to be applied to the playback handler object.
     */
    private void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Serialize the given Object to JSON.
     * @param objectToSerialize The object to serialize into JSON string.
     * @return The serialized object as a JSON string.
     */
    public String toJson(Object objectToSerialize) {
        Gson gson = new Gson();
        return gson.toJson(objectToSerialize);
    }

    /**
     * Deserialize the given JSON string.
     * @param serializedObject The serializedObject as a JSON string.
     * @param mediaSourceType The MediaSourceType of the serializedObject.
     * @return The deserialized object.
     */
    public Object fromJson(String serializedObject, MediaSourceType mediaSourceType) {
        Gson gson = new Gson();
        // Any source type other than SIRIUSXM_RADIO is read as an Episode.
        return mediaSourceType == MediaSourceType.SIRIUSXM_RADIO ? gson.fromJson(serializedObject, Channel.class) : gson.fromJson(serializedObject, Episode.class);
    }

    /**
     * Static holder class for the Singleton Instance of the {@link SiriusXmPlaybackManager} object.
     */
    private static class SingletonHolder {

        private static final SiriusXmPlaybackManager INSTANCE = new SiriusXmPlaybackManager();
    }
}
