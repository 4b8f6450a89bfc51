/*
 * Gives PlayFi one entry point into the local media library through a lazily created singleton.
 * Every method except getCapabilities forwards its arguments to the engine from
 * MediaBrowserSingleton.getInstance() and returns that result unchanged. No library state is kept
 * here beyond the engine and the capability list, so queue, shuffle, repeat, category and playlist
 * state live in the engine. LocalPlayerController reaches its engine through the same getInstance
 * call. Several methods forward to engine methods with other names, which matters when tracing a
 * call.
 */
package com.solrovia.playfi.localmedia;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is an interface to the media library.  It provides commands to allow PlayFi to retrieve
 * information from the library.
 */
public class LocalMediaLibrary {
    /**
     * Filled in the constructor with the single LocalPlaybackSource. getCapabilities returns this same
     * mutable list, so changes made by callers show up here.
     */
    private List<PlayerFeatures> sources = new ArrayList<>();
    /**
     * Assigned once in the constructor; every forwarding method dereferences it.
     */
    private MediaBrowserSingleton engine;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class LocalMediaLibraryHolder {
        private static final LocalMediaLibrary INSTANCE = new LocalMediaLibrary();
    }

    public static LocalMediaLibrary getInstance() {
        return LocalMediaLibraryHolder.INSTANCE;
    }

    /**
     * Runs once; besides fetching the engine it forces creation of the LocalPlaybackSource
     * singleton, which becomes the only entry in sources.
     */
    private LocalMediaLibrary(){
        engine = MediaBrowserSingleton.getInstance();
        sources.add(LocalPlaybackSource.getInstance());
    }

    /**
     * Hands the Context to the engine; isInitialized below reports the engine's own state, not a
     * flag kept in this class.
     */
    public void initialize(Context context){
        engine.initialize(context);
    }

    public FileCheckError goToIndex(int id, ZoneId zoneId) {
        return engine.goToIndex(id, zoneId);
    }

    public int getPlayingPosition() {
        return engine.getPlayingPosition();
    }

    public int getFolderSongCount(String template) {
        return engine.getFolderSongCount(template);
    }

    public RepeatMode getRepeatMode() {
        return engine.getRepeatMode();
    }

    public MediaCategory getCategory() {
        return engine.getCategory();
    }

    public boolean isInitialized() {
        return engine.isInitialized();
    }

    public ArrayList<SongMetadata> getSongsInFolder(String template) {
        return engine.getSongsInFolder(template);
    }

    public boolean isShuffle(){
        return engine.isShuffling();
    }

    public void toggleRepeat(){
        engine.toggleRepeat();
    }

    public List<SongMetadata> searchTracks(String template) {
        return engine.searchTracks(template);
    }

    /**
     * refresh sends the engine's player command for the given zone; nothing is reloaded in this
     * class.
     */
    public void refresh(ZoneId zoneId) {
        engine.sendPlayerCommand(zoneId);
    }

    public List<SongMetadata> getQueue() {
        return engine.getQueue();
    }

    /**
     * The boolean is forwarded as is; getArtists, getGenres and getFolders call the engine's
     * getTopLevel methods, while getAlbums calls engine.getAlbums.
     */
    public ArrayList<SongMetadata> getArtists(boolean refresh) {
        return engine.getTopLevelArtists(refresh);
    }

    public ArrayList<SongMetadata> getAlbums(boolean refresh){
        return engine.getAlbums(refresh);
    }

    public List<PlayerFeatures> getCapabilities(){
        return sources;
    }

    public int getGenreSongCount(String filter) {
        return engine.getGenreSongCount(filter);
    }

    public int getAlbumSongCount(String filter){
        return engine.getAlbumSongCount(filter);
    }

    public int getArtistSongCount(String key){
        return engine.getArtistSongCount(key);
    }

    public List<Playlist2> getPlaylists(){
        return engine.getPlaylists();
    }

    public ArrayList<SongMetadata> getSongsByAlbum(String displayName) {
        return engine.getSongsByAlbum(displayName);
    }

    public ArrayList<SongMetadata> getSongsByArtist(String artistFile){
        return engine.getSongsByArtist(artistFile);
    }

    /**
     * Deprecated; passes the callback to engine.setCallback, so whether an earlier callback is
     * kept depends on the engine.
     */
    @Deprecated
    public void addResponseCallback(ResponseCallback responseCallback) {
        engine.setCallback(responseCallback);
    }

    public void addSongToNextInQueue(SongMetadata song, ZoneId zoneId){
        engine.addSongToNextInQueue(song, zoneId);
    }

    public ArrayList<SongMetadata> getAlbumsByArtist(String genreFile) {
        return engine.getAlbumsByArtist(genreFile);
    }

    public int getAlbumCountForArtist(String artistFile){
        return engine.getAlbumCountForArtist(artistFile);
    }

    public void setListener(LibraryListener listener) {
        engine.setListener(listener);
    }

    public void updatePlaylistId(String oldPlaylistId, String newPlaylistId) {
        engine.updatePlaylistId(oldPlaylistId, newPlaylistId);
    }

    /**
     * Asks the engine for the size, whereas Playlist2.getCount counts MediaStore rows directly
     * without the engine.
     */
    public int getPlaylistSize(Playlist2 playlist) {
        return engine.getPlaylistSize(playlist);
    }

    /**
     * playlist, id and keepPlaying go to engine.playQueue in the same order, and its
     * FileCheckError comes back unchanged, as with goToIndex.
     */
    public FileCheckError playQueue(List<SongMetadata> playlist, int id, boolean keepPlaying, ZoneId zoneId){
        return engine.playQueue(playlist, id, keepPlaying, zoneId);
    }

    public ArrayList<SongMetadata> getGenres(boolean retry){
        return engine.getTopLevelGenres(retry);
    }

    public void enqueueSong(SongMetadata song, ZoneId zoneId){
        engine.enqueueSong(song, zoneId);
    }

    /**
     * The AtomicInteger is passed by reference, so any value the engine sets in it is visible to
     * the caller after the call; getPodcastsPage works the same way.
     */
    public ArrayList<SongMetadata> getSongsRange(int min, int max, AtomicInteger index) {
        return engine.getSongsPage(min, max, index);
    }

    public void enqueueSong(SongMetadata song, ZoneId zoneId, boolean play){
        engine.enqueueSong(song, zoneId, play);
    }

    /**
     * Returns the engine's getAlbumArtUrl result for the display name, under a Path name.
     */
    public String getAlbumArtPath(String displayName) {
        return engine.getAlbumArtUrl(displayName);
    }

    public void insertSongAt(SongMetadata song, int id, ZoneId zoneId){
        engine.insertSongAt(song, id, zoneId);
    }

    /**
     * Maps to engine.refreshPlaylist and returns nothing to the caller.
     */
    public void loadPlaylist(Playlist2 playlist) {
        engine.refreshPlaylist(playlist);
    }

    /**
     * The int results of this and the later playlist edits come straight from the engine; their
     * meaning is defined there, not in this class.
     */
    public int addSongToPlaylist(Playlist2 data, SongMetadata s) {
        return engine.addSongToPlaylist(data, s);
    }

    /**
     * Both flags are forwarded together; setRepeatMode and toggleRepeat change repeat through
     * other engine methods.
     */
    public void setShuffleAndRepeat(boolean shuffle, boolean repeat){
        engine.setShuffleAndRepeat(shuffle, repeat);
    }

    public void setRepeatMode(RepeatMode repeatMode){
        engine.setRepeatMode(repeatMode);
    }

    public void moveQueueItem(int from, int to) {
        engine.moveQueueItem(from, to);
    }

    public String getAllSongsKey() {
        return engine.getAllSongsKey();
    }

    public void setCategory(MediaCategory category) {
        engine.setCategory(category);
    }

    public ArrayList<SongMetadata> getFolders(boolean retry){
        return engine.getTopLevelFolders(retry);
    }

    public ArrayList<SongMetadata> getPodcastsPage(int min, int max, AtomicInteger index) {
        return engine.getPodcastsPage(min, max, index);
    }

    public int createPlaylist(String playlistName){
        return engine.createPlaylist(playlistName);
    }

    public ArrayList<SongMetadata> getGenreSongs(String genreId, String genreName){
        return engine.getGenreSongs(genreId, genreName);
    }

    public int removeSongFromPlaylist(Playlist2 playlist, SongMetadata song){
        return engine.removeSongFromPlaylist(playlist, song);
    }

    public int addSongsToPlaylist(Playlist2 original, List<SongMetadata> songs){
        return engine.addSongsToPlaylist(original, songs);
    }

    /**
     * moveSong maps to engine.reorderSongInPlaylist and returns its boolean.
     */
    public boolean moveSong(Playlist2 playlist, int from, int to){
        return engine.reorderSongInPlaylist(playlist, from, to);
    }

    public int renamePlaylist(Playlist2 playlist, String newName){
        return engine.renamePlaylist(playlist, newName);
    }

    public int deletePlaylist(Playlist2 playlist){
        return engine.deletePlaylist(playlist);
    }

    /**
     * searchCategory maps to engine.getSongsForCategory, keeping the order category, key, id.
     */
    public List<SongMetadata> searchCategory(MediaCategory category, String key, String id) {
        return engine.getSongsForCategory(category, key, id);
    }

    /**
     * removeTrack maps to engine.removeTrackFromQueue; the Pair is returned as the engine built
     * it.
     */
    public Pair<SongMetadata, Boolean> removeTrack(int id, ZoneId localZone) {
        return engine.removeTrackFromQueue(id, localZone);
    }
}
