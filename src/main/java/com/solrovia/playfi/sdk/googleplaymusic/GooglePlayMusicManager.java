/*
 * Singleton facade over GooglePlayMusicManager2: each public method passes its arguments straight
 * to the matching method of the service field and returns that result unchanged. The calls cover
 * browsing the library by album, artist, genre and playlist, search, login and logout, queue
 * editing, shuffle and repeat settings, and starting playback in a zone. The only state this class
 * owns is a capability list, which the constructor fills with a single entry. initialize hands the
 * Android Context to service.init, and every other call relies on whatever state the service
 * keeps.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayMusicManager {
    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
     * first getInstance call, and class initialization guarantees this happens once even when
     * calls are concurrent.
     */
    private static class InstanceHolder {
        private static final GooglePlayMusicManager instance = new GooglePlayMusicManager();
    }

    public static GooglePlayMusicManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Fetched once when this object is constructed, and every delegating method below goes through
     * this reference.
     */
    private GooglePlayMusicManager2 service = GooglePlayMusicManager2.getInstance();

    private List<PlayerFeatures> playerItems = new ArrayList<>();

    /**
     * The constructor is public, so code can still build a separate manager, with its own
     * capability list, alongside the one returned by getInstance.
     */
    public GooglePlayMusicManager() {
        playerItems.add(GooglePlayMusicControls.getInstance());
    }

    public void initialize(Context context) {
        service.init(context);
    }

    public List<GooglePlayTrack> getTracksForArtist(GooglePlayArtist artist) {
        return service.getArtistTracks(artist);
    }

    public List<GooglePlayAlbum> getAlbums() {
        return service.getAlbums();
    }

    public List<GooglePlayArtist> getArtists() {
        return service.getArtists();
    }

    public List<GooglePlayGenre> getGenres() {
        return service.getGenres();
    }

    /**
     * Returns the field itself rather than a copy, so a caller that adds or removes entries
     * changes the list that every later caller sees.
     */
    public List<PlayerFeatures> getCapabilities() {
        return playerItems;
    }

    public List<GooglePlayTrack> getAllTracks() {
        return service.getTracks();
    }

    public List<GooglePlayTrack> getQueue() {
        return service.getQueue();
    }

    public GooglePlayTrack getCurrentTrack() {
        return service.getCurrentTrack();
    }

    public List<GooglePlayPlaylist> getPlaylists() {
        return service.getPlaylists();
    }

    public RepeatMode getRepeatMode() {
        return service.getRepeatMode();
    }

    public boolean hasAuthToken() {
        return service.hasAuthToken();
    }

    public boolean isLibraryReady() {
        return service.isLibraryReady();
    }

    public boolean isStarted() {
        return service.isStarted();
    }

    public boolean isSubscribed() {
        return service.refreshLibrary();
    }

    public boolean isShuffleEnabled() {
        return service.isShuffleEnabled();
    }

    public void cycleRepeatMode() {
        service.cycleRepeatMode();
    }

    public String login(String email, String password) {
        return service.login(email, password);
    }

    public String getSupportUrl() {
        return service.getSupportUrl();
    }

    public String getAppPackageName() {
        return service.getAppPackageName();
    }

    public String getPasswordRecoveryUrl() {
        return service.getPasswordRecoveryUrl();
    }

    public List<GooglePlayTrack> getTracksForGenre(GooglePlayGenre genre) {
        return service.getGenreTracks(genre);
    }

    public boolean logout() {
        return service.logout();
    }

    public boolean deletePlaylist(GooglePlayPlaylist playlist) {
        return service.deletePlaylist(playlist);
    }

    public List<GooglePlayTrack> getTracksForAlbum(GooglePlayAlbum album) {
        return service.getAlbumTracks(album);
    }

    public boolean removePlaylistEntry(GooglePlayTrack track) {
        return service.removePlaylistEntry(track);
    }

    public List<GooglePlayAlbum> getAlbumsForArtist(GooglePlayArtist artist) {
        return service.getArtistAlbums(artist);
    }

    public void clearQueue() {
        service.clearQueue();
    }

    public List<GooglePlayAlbum> getAlbumsForGenre(GooglePlayGenre genre) {
        return service.getGenreAlbums(genre);
    }

    public List<GooglePlayTrack> getTracksForPlaylist(GooglePlayPlaylist playlist) {
        return service.getPlaylistTracks(playlist);
    }

    public String getTrackUrl(String trackId) {
        return service.getTrackUrl(trackId);
    }

    public String createPlaylist(String name) {
        return service.createPlaylist(name);
    }

    public boolean addTrackToPlaylist(GooglePlayPlaylist playlist, GooglePlayTrack track) {
        return service.addToPlaylist(playlist, track);
    }

    /**
     * The wildcard return type means callers must know which element type service.search produces
     * for the given mediaType and cast the elements to it.
     */
    public List<?> search(String query, GooglePlayMediaType mediaType) {
        return service.search(query, mediaType);
    }

    public void setShuffle(boolean active) {
        service.setShuffle(active);
    }

    /**
     * Forwards to playTrackInList with the chosen first track and the full list, and passes the
     * FileCheckError from the service back unchanged.
     */
    public FileCheckError createPlaybackSession(GooglePlayTrack firstTrack, List<GooglePlayTrack> tracks, ZoneId zoneId) {
        return service.playTrackInList(firstTrack, tracks, zoneId);
    }

    public FileCheckError createShuffledSession(List<GooglePlayTrack> tracks, boolean async, ZoneId zoneId) {
        return service.playTrackList(tracks, async, zoneId);
    }

    public void addToQueue(GooglePlayTrack track) {
        service.addToQueue(track);
    }

    public void addAllToQueue(List<GooglePlayTrack> tracks) {
        service.addAllToQueue(tracks);
    }

    /**
     * Both indices are passed on unchecked, so range handling and the boolean outcome are left to
     * service.moveQueueItem.
     */
    public boolean moveTrack(int fromIndex, int toIndex) {
        return service.moveQueueItem(fromIndex, toIndex);
    }

    public boolean removeTrackAt(int index) {
        return service.removeFromQueue(index);
    }
}
