package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.mediabrowser.callbacks.PlayTrackCallback;
import com.solrovia.playfi.playback.task.PlayTrackTask;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder of zones, the last started preset's fields, preset timestamps, search
 * history and the playTracks busy state.
 */
public class MediaBrowserSingleton implements PlayTrackCallback {
    protected final String tag = "MediaBrowserSingleton";

    private DeviceGroup currentZone;
    private List<DeviceGroup> zones;
    private PlayTrackCallback pendingCallback;
    private static MediaBrowserSingleton  instance = new MediaBrowserSingleton();
    /**
     * BUSY from an accepted playTracks call until onComplete. While BUSY, further playTracks calls
     * return false.
     */
    private State state = State.IDLE;
    private long lastUpdateTime;
    /**
     * Guards lastUpdateTime only. It is written from MediaContentObserver.onChange, which may run
     * on another thread.
     */
    private final Object lock = new Object();
    /**
     * Maps a preset name to the millisecond time of its last recordPresetTimestamp call.
     */
    private final HashMap<String, Long> presetTimestamps = new HashMap<>();

    /**
     * Placeholder until LocalMediaPreset.playPreset stores a preset. isSelectable compares the
     * title against this exact string.
     */
    private String presetTitle = "[empty_preset]";
    private String presetSubtitle = "[empty_preset]";
    private String presetImageUrl = "[empty_preset]";
    private String presetSource = "[empty_preset]";
    private MediaBrowserSingleton(){
    }

    /**
     * Indicate whether a track list is being started by playTracks
     */
    private enum State{
        BUSY,
        IDLE;
    }

    private void setState(State state){
        this.state = state;
    }

    /**
     * Get this instance
     * @return The instance of MediaBrowserSingleton
     */
    public static MediaBrowserSingleton getInstance(){
        return instance;
    }

    /**
     * Passes the song to addSongToNextInQueue and toasts its name. Always returns true.
     */
    public boolean addMetaDataToNextInQueue(Context context, SongMetadata songMetadata, ZoneId zone) {
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        Logger.info(tag, "addMetaDataToNextInQueue - " + songMetadata.getSongName());
        library.addSongToNextInQueue(songMetadata, zone);
        String message = String.format(context.getString(R.string.Added_To_Queue), songMetadata.getSongName());
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return true;
    }
    /**
     * Get the container of the preset
     * @return The container of the preset which recently loaded
     */
    public String getPresetImageUrl() {
        return presetImageUrl;
    }

    @Override
    public void onComplete() {
        // Returns to IDLE before notifying, so the callback can start another playTracks. The
        // callback is cleared so it fires at most once.
        setState(State.IDLE);
        PlayTrackCallback callback = pendingCallback;
        pendingCallback = null;
        if(callback != null){
            callback.onComplete();
        }
    }

    /**
     * Get the name of the preset
     * @return The name of the preset which recently loaded
     */
    public String getPresetTitle() {
        return presetTitle;
    }

    public void recordPresetTimestamp(String presetName){
        presetTimestamps.put(presetName, System.currentTimeMillis());
    }

    /**
     * Get the time when the list updated
     * @return The timestamp to indicate when the list updated, in milliseconds
     */
    public long getLastUpdateTime() {
        // 0 until the first change has been recorded.
        long time = 0;
        synchronized (lock) {
            time = lastUpdateTime;
        }
        return time;
    }

    /**
     * Get all player zones alive
     * @return A list of all player zones keep we known
     */
    public List<DeviceGroup> getZones() {
        return zones;
    }

    /**
     * Set a new zone of player
     * @param zone a reference to local {@link com.solrovia.playfi.sdk.controller.DeviceGroup}
     * @param  zones a list of exist zone can be selected
     */
    public void setZones(DeviceGroup zone, List<DeviceGroup> zones) {
        this.currentZone = zone;
        this.zones = zones;
    }

    /**
     * Get the current
     * @return The current selected zone
     */
    public DeviceGroup getCurrentZone() {
        return currentZone;
    }

    /**
     * Get the search history list
     * @return a list contains all searched yet which string will be string in locally during the key word been searched
     */
    public List<String> getSearchHistory(){
        AppSession session = AppSession.getInstance();
        List<String> searchHistoryList = new ArrayList<String>();
        // History lives in ten preference keys with suffixes 0 to 9, index 0 newest. Only values
        // accepted by StringUtils.isNotEmpty are returned.
        for(int i = 0; i < 10; i ++){
            String searchTerm = session.getStringPreference("com.solrovia.playfi.mediabrowser.search_history_key" + i, null);
            if(StringUtils.isNotEmpty(searchTerm)){
                searchHistoryList.add(searchTerm);
            }
        }
        return searchHistoryList;
    }

    /**
     * Notify we have change local media database, then change the timestamp to date
     */
    void touchLastUpdateTime(){
        synchronized (lock) {
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Get the timestamp when preset updated
     * @param presetName The name of the preset
     * @return The timestamp of the preset when its info updated, in milliseconds
     */
    public long getPresetTimestamp(String presetName){
        long timestamp = 0;
        // Unknown names give 0.
        if(presetTimestamps.containsKey(presetName)){
            timestamp = presetTimestamps.get(presetName);
        }
        return timestamp;
    }

    /**
     * Set the container of the preset
     * @param url The container of the preset
     */
    public void setPresetImageUrl(String url) {
        this.presetImageUrl = url;
    }

    /**
     * Set the source of the path for preset
     * @param source The path of preset
     */
    public void setPresetSource(String source) {
        this.presetSource = source;
    }

    /**
     * Get the source of the path for preset
     * @return The Path of preset
     */
    public String getPresetSource() {
        return presetSource;
    }

    /**
     * Add a keyword into search list
     * @param searchTerm The keyword will be added into search list
     */
    public void updateSearchHistory(String searchTerm){
        Logger.verbose(tag, "updateSearchHistory - searchTerm: " + searchTerm);
        AppSession session = AppSession.getInstance();
        String existingSearchTerm;
        List<String> searchHistoryList = new ArrayList<String>();
        for(int i = 0; i < 10; i ++){
            existingSearchTerm = session.getStringPreference("com.solrovia.playfi.mediabrowser.search_history_key" + i, null);
            if(StringUtils.isNotEmpty(existingSearchTerm)){
                Logger.verbose(tag, "updateSearchHistory - existingTerm(" + i + "): " + existingSearchTerm);
                searchHistoryList.add(existingSearchTerm);
            }
        }

        Logger.verbose(tag, "updateSearchHistory - number of items: " + searchHistoryList.size());
        // A repeated term moves to the front without duplication. For example, [a, b, c] plus "b"
        // gives [b, a, c], and a new "d" gives [d, a, b, c].
        if(searchHistoryList.contains(searchTerm)){
            Logger.verbose(tag, "updateSearchHistory - existing term in history");
            searchHistoryList.remove(searchTerm);
            searchHistoryList.add(0, searchTerm);
        }else{
            Logger.verbose(tag, "updateSearchHistory - new term in history");
            searchHistoryList.add(0, searchTerm);
        }

        // The list may hold eleven entries here. Only the first ten are written, so the oldest is
        // dropped, and keys past the list's end are removed.
        for(int i = 0; i < 10; i ++){
            String newSearchTerm;
            if(i < searchHistoryList.size()){
                newSearchTerm = searchHistoryList.get(i);
                Logger.verbose(tag, "updateSearchHistory - newTerm(" + i + "): " + newSearchTerm);
                session.setStringPreference("com.solrovia.playfi.mediabrowser.search_history_key" + i, newSearchTerm);
            }else{
                Logger.verbose(tag, "updateSearchHistory - newTerm(" + i + ") is NULL");
                session.removePreference("com.solrovia.playfi.mediabrowser.search_history_key" + i);
            }

        }
    }

    /**
     * Add a metadata of song into the queue
     * @param context A application context
     * @param songMetadata A metadata of a song can be added into queue
     * @param zone The target zone wishes to enqueue
     * @return If it succeeds to add the metadata into playing queue.
     */
    public boolean addMetaDataToLastInQueue(Context context, SongMetadata songMetadata, ZoneId zone) {
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        Logger.info(tag, "addMetaDataToLastInQueue - " + songMetadata.getSongName());
        // Appends to the end of the queue and toasts the name. Always returns true.
        library.enqueueSong(songMetadata, zone);
        String message = String.format(context.getString(R.string.Added_To_Queue), songMetadata.getSongName());
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Set the title of preset.
     * @param title The title of preset
     */
    public void setPresetTitle(String title) {
        this.presetTitle = title;
    }

    /**
     * Get the subtitle of preset
     * @return the subtitle(aka., album art url) of preset
     */
    public String getPresetSubtitle() {
        return presetSubtitle;
    }

    /**
     * Set the subtitle of preset
     * @param subtitle The Subtitle(aka., album art url) of preset
     */
    public void setPresetSubtitle(String subtitle) {
        this.presetSubtitle = subtitle;
    }

    /**
     * Completely refresh search history
     */
    public void clearSearchHistory(){
        AppSession session = AppSession.getInstance();
        // Removes all ten history keys, matching the range read by getSearchHistory.
        for(int i = 0; i < 10; i++){
            session.removePreference("com.solrovia.playfi.mediabrowser.search_history_key" + i);
        }
    }

    /**
     * Same as the full overload with no completion callback.
     */
    public boolean playTracks(ArrayList<SongMetadata> songs, int index, boolean autoPlay, MediaCategory category, boolean isFromPreset, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, ZoneId zone, boolean shuffle, String type, String image, String presetId, String sourcePath){
        return playTracks(songs, index, autoPlay, category, isFromPreset, broadcastManager, zone, null, shuffle, type, image, presetId, sourcePath);
    }
    public boolean playTracks(ArrayList<SongMetadata> songs, int index, boolean autoPlay, MediaCategory category, boolean isFromPreset, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, ZoneId zone, PlayTrackCallback callback, boolean shuffle, String type, String image, String presetId, String sourcePath){
        boolean result = false;
        // Starts a task only when IDLE and songs is non-null. Otherwise it returns false and the
        // state is unchanged.
        if(state.equals(State.IDLE) && songs != null){
            result = true;
            pendingCallback = callback;
            setState(State.BUSY);
            //create play list
            PlayTrackTask playTrackTask = new PlayTrackTask(songs, this, autoPlay, category, isFromPreset, broadcastManager, zone, shuffle, type, image, presetId, sourcePath);
            playTrackTask.execute(new Integer[]{index});
        }
        return result;
    }
}
