/*
 * Public facade over QqMusicSingleton. One lazily built instance forwards each call to the
 * singleton under its own method names, adding no checks and keeping no state besides a feature
 * list. The enums give integer codes for artist sort order, type and region that callers can pass
 * to loadArtists as plain ints. Results, exceptions and threading all come from the singleton.
 */
package com.solrovia.playfi.qqmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibraryManager {

    /**
     * Returned as the same object by getListeners, so callers can change it; construction puts
     * QQMusicSource in it.
     */
    private List<PlayerFeatures> listeners = new ArrayList<PlayerFeatures>();
    /**
     * Resolved when this object is built, which happens on the first getInstance call.
     */
    private QqMusicSingleton manager = QqMusicSingleton.getInstance();

    /**
     * Codes run 0 to 4 in declaration order, so getValue equals the ordinal here.
     */
    public enum ArtistSortOrder{
        CHINESE(0),
        JAPANESE_KOREAN(1),
        EUROPEAN_AMERICAN(2),
        POPULARITY(3),
        ALPHABET(4);

        private int value;

        ArtistSortOrder(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ArtistType{
        ALL(0) ,
        MALE(1),
        FEMALE(2),
        BAND(3),
        OTHER(4);

        private int value;

        ArtistType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes skip 1: ALL_RESION is 0 and the rest run 2 to 5. For example, CHINESE has ordinal 1
     * but getValue 2, so pass getValue, never ordinal.
     */
    public enum ArtistRegion{
        ALL_RESION(0),
        CHINESE(2),
        JAPANESE_KOREAN(3),
        EURO_US(4),
        OTHER(5);

        private int value;

        ArtistRegion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on first access to LibraryManagerHolder, under
     * class-initialization locking.
     */
    public static LibraryManager getInstance() {
        return LibraryManagerHolder.INSTANCE;
    }

    private static class LibraryManagerHolder {
        private static final LibraryManager INSTANCE = new LibraryManager();
    }

    public String getCurrentId(){
        return manager.getUserId();
    }

    public SongInfo getPlaylist() {
        return manager.getCurrentTrack();
    }

    public RepeatMode getRepeatMode(){
        return manager.getRepeatMode();
    }

    /**
     * Returns the singleton's login state.
     */
    public boolean isBusy(){
        return manager.isLoggedIn();
    }

    /**
     * Returns the singleton's shuffle flag.
     */
    public boolean isLoading() {
        return manager.isShuffled();
    }

    public boolean isLoaded(String id){
        return manager.containsTrackId(id);
    }

    public StationInfoResultSet getCurrentItem() throws QqMusicException {
        return manager.fetchPlaylist();
    }

    public boolean removeEntry(String id) throws QqMusicException{
        return manager.removeTrackId(id);
    }

    /**
     * All seven ints and the prefix go to fetchArtists unchanged, with no range checks here. For
     * example, ArtistRegion.EURO_US.getValue() passes 4.
     */
    public ArtistsInfoResultSet loadArtists(int type,int sex,int region,int order,int index,int count,String prefix) throws QqMusicException{
        return manager.fetchArtists(type,sex,region,order,index,count,prefix);
    }

    /**
     * Returns the singleton's current playlist id.
     */
    public String getCurrentArtistName() {
        return manager.getCurrentPlaylistId();
    }

    /**
     * No bounds check on index happens here, so any handling of an index outside songs is the
     * singleton's.
     */
    public FileCheckError playSongs(SongInfo[] songs, int index, ZoneId sender) throws QqMusicException{
        return manager.playTrackAt(songs,index,sender);
    }

    public ArtistSongsResult loadSongsByArtist(String artistMid) throws QqMusicException{
        return manager.fetchPlaylistInfo(artistMid);
    }

    public List<PlayerFeatures> getListeners() {
        return listeners;
    }

    public void init(Context context){
        manager.init(context);
    }

    /**
     * Clears the singleton's session.
     */
    public void refresh(){
        manager.clearSession();
    }

    /**
     * Cycles the repeat mode; PlayerDelegate.onPause does the same.
     */
    public void stop(){
        manager.cycleRepeatMode();
    }

    /**
     * Private so only the holder can build it; QQMusicSource is registered at construction.
     */
    private LibraryManager() {
        listeners.add(QQMusicSource.getInstance());
    }

    /**
     * Sets the singleton's shuffle flag.
     */
    public void setAutoPlay(boolean set) {
        manager.setShuffled(set);
    }

    /**
     * Adds to the singleton's listeners, whereas setObserver sets a listener through setListener.
     */
    public void setStateListener(QqMusicListener listener) {
        manager.addListener(listener);
    }

    public ArtistSongsResult loadArtistSongs(String artistName, int pageNumber, int maxResults) throws QqMusicException{
        return manager.searchTrackPage(artistName, pageNumber, maxResults);
    }

    public ArtistSongsResult loadArtistList(int pageNumber, int maxResults, int mask) throws QqMusicException {
        return manager.fetchTrackPage(pageNumber, maxResults, mask);
    }

    public ArtistSongsResult searchArtists(String aristName, int pageNumber, int maxResults, int mask) throws QqMusicException{
        return manager.fetchTracksBy(aristName , pageNumber, maxResults, mask);
    }

    /**
     * Fetches a playlist by the given int through fetchPlaylistById.
     */
    public ArtistSongsResult selectArtist(int itemIndex) throws QqMusicException{
        return manager.fetchPlaylistById(itemIndex);
    }

    /**
     * Adds name as a track id and returns the singleton's boolean result.
     */
    public boolean selectByName(String name) throws QqMusicException{
        return manager.addTrackId(name);
    }

    public void launchLogin(Activity activity,int requestCode){
        manager.login(activity,requestCode);
    }

    /**
     * Sends an event for the zone instead of storing a callback.
     */
    public void setCallback(ZoneId sender) {
        manager.sendEvent(sender);
    }

    public void setObserver(QqMusicListener listener) {
        manager.setListener(listener);
    }

    /**
     * Reloads the user info.
     */
    public void reset(){
        manager.loadUserInfo();
    }

    /**
     * Returns the user name.
     */
    public String getMessage(){
        return manager.getUserName();
    }

    public void setParams(HashMap<String, String> params) {
        manager.setExtraParams(params);
    }

    public void setErrorHandler(QqMusicCallback callback){
        manager.setPlayerCallback(callback);
    }

    /**
     * Stores the listener as the singleton's pending task, which PlayerDelegate.reset cancels
     * through cancelPendingTask.
     */
    public void setUpdateListener(LibraryUpdateListener listener) {
        manager.setPendingTask(listener);
    }

    /**
     * Appends the tracks to the singleton instead of replacing a queue.
     */
    public void setPlayQueue(SongInfo[] queue) {
        manager.appendTracks(queue);
    }

    public void handleIntent(Intent intent){
        manager.handleIntent(intent);
    }
}
