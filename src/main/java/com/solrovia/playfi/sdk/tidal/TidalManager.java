/*
 * Forwards each public call to a single PlayFiTidalSingleton and returns its result unchanged;
 * apart from that reference, the manager holds only a capability list. Several methods are aliases
 * that reach the same singleton call, such as the two queue appenders or the two shuffle setters.
 * Paging arguments arrive in two orders, offset then limit or limit then offset, depending on the
 * method, and each is mapped onto the order the singleton takes, so methods with the same
 * parameter types can need their numbers swapped.
 */
package com.solrovia.playfi.sdk.tidal;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to TIDAL: sign-in, the catalogue, favourites, playlists, the play queue and the
 * sound quality, over the package's internal singleton. Offsets and limits are passed on as the
 * native calls take them (limit, then offset). Calls that reach TIDAL throw a TidalException when
 * TIDAL answers with an error.
 */
public class TidalManager {

    /**
     * Taken when the single manager is built, so every method here reaches the same singleton
     * through this one reference.
     */
    private final PlayFiTidalSingleton tidal = PlayFiTidalSingleton.getInstance();
    /**
     * getCapabilities hands this list out as is, so entries a caller adds or removes change what
     * every later caller sees.
     */
    private final List<PlayerFeatures> capabilities = new ArrayList<>();

    /**
     * The JVM initializes this holder, and so builds the manager, on the first getInstance call
     * and only once, even when threads race to it.
     */
    private static class InstanceHolder {
        private static final TidalManager INSTANCE = new TidalManager();
    }

    public static TidalManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TidalManager() {
        // Registers the playback handler as the one starting capability; this runs once, when the
        // single instance is built.
        capabilities.add(TidalPlaybackHandler.getInstance());
    }

    public List<PlayerFeatures> getCapabilities() {
        return capabilities;
    }

    public void initialize(Context context, Brand brand) {
        tidal.initialize(context, brand);
    }

    /**
     * Hands the listener to setListener; ExitNotifier and LoginStateNotifier call onResult on the
     * singleton's listener field and skip the call while that field is null.
     */
    public void addListener(TidalListener listener) {
        tidal.setListener(listener);
    }

    /** The zone TIDAL plays to and reports its errors for. */
    public void setActiveZone(ZoneId zoneId) {
        // setCurrentSource receives the zone and nothing here stores it; the play and queue calls
        // that take a zone still pass their own.
        tidal.setCurrentSource(zoneId);
    }

    // region sign-in

    public String getAuthUrl(Brand brand) throws NoSuchAlgorithmException {
        // NoSuchAlgorithmException is passed up unchanged from buildAuthorizationUrl.
        return tidal.buildAuthorizationUrl(brand);
    }

    public String getCodeVerifier() {
        return tidal.getCodeVerifier();
    }

    /** Signs in with the code the authorization page gave (or a user name) and its secret. */
    public LoginData authorize(String username, String password) throws TidalException {
        return tidal.login(username, password);
    }

    /** Signs in again with the stored refresh token. */
    public LoginData getLogin() throws TidalException {
        return tidal.restoreLogin();
    }

    /**
     * Runs initialize on every call, then restores the sign-in and drops the LoginData that
     * restoreLogin returns. Since this method declares no exception, anything restoreLogin throws
     * reaches the caller unchecked.
     */
    public void login(Context context, Brand brand) {
        tidal.initialize(context, brand);
        tidal.restoreLogin();
    }

    /**
     * Same effect as login; it only forwards.
     */
    public void logIn(Context context, Brand brand) {
        login(context, brand);
    }

    public boolean isLoggedIn() {
        return tidal.isLoggedIn();
    }

    public boolean isEntered() {
        return tidal.isEntered();
    }

    public void logout() throws TidalException {
        tidal.logout();
    }

    /**
     * Pauses and resets through the singleton without naming a zone; stopZone stops one given
     * zone.
     */
    public void stop() {
        tidal.pauseAndReset();
    }

    public void disconnect(boolean leave) {
        tidal.pauseAndReset();
    }

    public String getRefreshToken() {
        return tidal.getRefreshToken();
    }

    public String getLastSessionId() {
        return tidal.getRefreshToken();
    }

    public String getUserName() {
        return tidal.getUserName();
    }

    public String getUsername() {
        return tidal.getUserName();
    }

    public String getAuthToken() {
        return tidal.getUserName();
    }

    public String getUserId() {
        return tidal.getUserId();
    }

    public String getAccessToken() {
        return tidal.getUserId();
    }

    public String getRenewSubscriptionUrl() {
        return tidal.getAccountUrl();
    }

    // endregion

    // region sound quality

    /** The highest sound quality the subscription allows. */
    public AudioQuality getSettings() {
        return tidal.getSoundQualityFromStorage();
    }

    public AudioQuality getStreamQuality() {
        return tidal.getSoundQuality();
    }

    /** False when the subscription does not allow that quality. */
    public boolean setStreamQuality(AudioQuality quality) {
        // Returns changeSoundQuality's result unchanged; the manager keeps no copy of the chosen
        // quality.
        return tidal.changeSoundQuality(quality);
    }

    // endregion

    // region explore

    public GenreResultSet getWhatsNew() {
        // getWhatsNew and getGenreResultSet make the same featured call; these four genre lists
        // take no paging and declare no TidalException.
        return tidal.getFeaturedGenres();
    }

    public GenreResultSet getGenreResultSet() {
        return tidal.getFeaturedGenres();
    }

    public GenreResultSet getGenreResults() {
        return tidal.getRisingGenres();
    }

    public GenreResultSet getGenres() {
        return tidal.getDiscoveryGenres();
    }

    /**
     * Unlike the other paged calls here, this passes offset before limit, the order getGenres
     * takes: loadGenres(c, 40, 20) calls getGenres(c, 40, 20).
     */
    public GenreResultSet loadGenres(ExploreCategory category, int offset, int limit) throws TidalException {
        return tidal.getGenres(category, offset, limit);
    }

    /**
     * Swaps to the singleton's limit-then-offset order: getAlbums(p, c, 40, 20) calls
     * getFilteredAlbums(p, c, 20, 40).
     */
    public AlbumResultSet getAlbums(String path, ExploreCategory category, int offset, int limit) throws TidalException {
        return tidal.getFilteredAlbums(path, category, limit, offset);
    }

    public PlaylistResultSet getPlaylists(String path, ExploreCategory category, int offset, int limit) throws TidalException {
        return tidal.getPlaylistsByType(path, category, limit, offset);
    }

    public TrackResultSet getTracks(String path, ExploreCategory category, int offset, int limit) throws TidalException {
        return tidal.getFilteredTracks(path, category, limit, offset);
    }

    /**
     * Takes limit before offset, unlike getTracks and getCategoryTracks, though all three make the
     * same getFilteredTracks call: getGenreTracks(p, c, 20, 40) equals getTracks(p, c, 40, 20).
     */
    public TrackResultSet getGenreTracks(String path, ExploreCategory category, int limit, int offset) throws TidalException {
        return tidal.getFilteredTracks(path, category, limit, offset);
    }

    public TrackResultSet getCategoryTracks(String path, ExploreCategory category, int offset, int limit) throws TidalException {
        return tidal.getFilteredTracks(path, category, limit, offset);
    }

    // endregion

    // region search

    public ArtistResultSet searchArtists(String query, int offset, int limit) throws TidalException {
        // Each search takes offset then limit and passes them on as limit then offset.
        return tidal.searchArtists(query, limit, offset);
    }

    public AlbumResultSet searchAlbums(String query, int offset, int limit) throws TidalException {
        return tidal.searchAlbums(query, limit, offset);
    }

    public TrackResultSet searchTracks(String query, int offset, int limit) throws TidalException {
        return tidal.searchTracks(query, limit, offset);
    }

    public PlaylistResultSet searchPlaylists(String query, int offset, int limit) throws TidalException {
        return tidal.getUserPlaylists(query, limit, offset);
    }

    /**
     * One offset and limit go to autocompleteSearch; each nested result set in the answer carries
     * its own paging fields.
     */
    public SearchAutoCompleteResultSet searchAutoComplete(String query, int offset, int limit) throws TidalException {
        return tidal.autocompleteSearch(query, limit, offset);
    }

    // endregion

    // region albums, artists, tracks

    public Track getTrack(int trackId) throws TidalException {
        return tidal.getTrack(trackId);
    }

    /**
     * Takes offset then limit and passes them swapped, as getContainerTracks does.
     */
    public TrackResultSet getAlbumTracks(long albumId, int offset, int limit) throws TidalException {
        return tidal.getTracksByAlbumId(albumId, limit, offset);
    }

    /**
     * Artist tracks, artist albums and contributors take limit before offset, and the values pass
     * through in that order with no swap.
     */
    public TrackResultSet getArtistTracks(long artistId, int limit, int offset) throws TidalException {
        return tidal.getTracksByArtistId(artistId, limit, offset);
    }

    public AlbumResultSet getArtistAlbums(long artistId, AlbumFilterType filter, int limit, int offset) throws TidalException {
        return tidal.getArtistAlbums(artistId, filter, limit, offset);
    }

    /** The radio of tracks like the given track. */
    public TrackResultSet getContainerTracks(int trackId, int offset, int limit) throws TidalException {
        return tidal.getTracksByTrackId(trackId, limit, offset);
    }

    public ContributorResultSet getContributors(int trackId, int limit, int offset) throws TidalException {
        return tidal.getContributors(trackId, limit, offset);
    }

    // endregion

    // region my collection and favourites

    public ArtistResultSet fetchSorted(SortOrder order, ArtistSortField field, SortDirection direction, int limit, int offset) throws TidalException {
        // The fetchSorted overload is chosen at compile time by the type of the field argument:
        // ArtistSortField lists artists, AlbumSortField albums, TrackSortField tracks and
        // SortOrder2 playlists. A bare null field matches all four five-argument overloads, so
        // such a call does not compile, being ambiguous.
        return tidal.getCollectionArtists(order, field, direction, limit, offset);
    }

    public AlbumResultSet fetchSorted(SortOrder order, AlbumSortField field, SortDirection direction, int limit, int offset) throws TidalException {
        return tidal.getCollectionAlbums(order, field, direction, limit, offset);
    }

    public TrackResultSet fetchSorted(SortOrder order, TrackSortField field, SortDirection direction, int limit, int offset) throws TidalException {
        return tidal.getCollectionTracks(order, field, direction, limit, offset);
    }

    public PlaylistResultSet fetchSorted(SortOrder order, SortOrder2 field, SortDirection direction, int limit, int offset) throws TidalException {
        return tidal.getCollectionPlaylists(order, field, direction, limit, offset);
    }

    /** The user's own playlists. */
    public PlaylistResultSet fetchSorted(SortOrder order, SortOrder2 field, int limit, int offset) throws TidalException {
        return tidal.getAllCollectionPlaylists(order, field, limit, offset);
    }

    /**
     * Same call as the four-argument fetchSorted but with offset first: getPlaylists(o, f, 0, 50)
     * equals fetchSorted(o, f, 50, 0).
     */
    public PlaylistResultSet getPlaylists(SortOrder order, SortOrder2 field, int offset, int limit) throws TidalException {
        return tidal.getAllCollectionPlaylists(order, field, limit, offset);
    }

    /**
     * Same call as the TrackSortField fetchSorted, with offset and limit given the other way
     * round.
     */
    public TrackResultSet getFavoriteTracks(SortOrder order, TrackSortField field, SortDirection direction, int offset, int limit) throws TidalException {
        return tidal.getCollectionTracks(order, field, direction, limit, offset);
    }

    /**
     * Ids differ by kind: tracks take an int, albums and artists a long, and playlists a String.
     * Each check, add and remove returns the singleton's boolean unchanged.
     */
    public boolean isFavoriteTrack(int trackId) throws TidalException {
        return tidal.isTrackInFavorites(trackId);
    }

    public boolean addFavoriteTrack(int trackId) throws TidalException {
        return tidal.addFavoriteTrack(trackId);
    }

    public boolean removeFavoriteTrack(int trackId) throws TidalException {
        return tidal.removeFavoriteTrack(trackId);
    }

    public boolean isFavoriteAlbum(long albumId) throws TidalException {
        return tidal.isFavoriteAlbum(albumId);
    }

    public boolean addFavoriteAlbum(long albumId) throws TidalException {
        return tidal.addFavoriteAlbum(albumId);
    }

    public boolean removeFavoriteAlbum(long albumId) throws TidalException {
        return tidal.removeFavoriteAlbum(albumId);
    }

    public boolean isFavoriteArtist(long artistId) throws TidalException {
        return tidal.isFavoriteArtist(artistId);
    }

    public boolean addFavoriteArtist(long artistId) throws TidalException {
        return tidal.addFavoriteArtist(artistId);
    }

    public boolean removeFavoriteArtist(long artistId) throws TidalException {
        return tidal.removeFavoriteArtist(artistId);
    }

    public boolean isPlaylistFavorite(String playlistId) throws TidalException {
        return tidal.isPlaylistInFavorites(playlistId);
    }

    public boolean addPlaylistToFavorites(String playlistId) throws TidalException {
        return tidal.addFavoritePlaylist(playlistId);
    }

    public boolean removePlaylistFromFavorites(String playlistId) throws TidalException {
        return tidal.removeFavoritePlaylist(playlistId);
    }

    // endregion

    // region playlists

    public Playlist getPlaylist(String playlistId) throws TidalException {
        return tidal.getPlaylist(playlistId);
    }

    /**
     * Takes offset then limit and passes them on as limit then offset.
     */
    public TrackResultSet getPlaylistTracks(String playlistId, SortOrder order, TrackSortField field, int offset, int limit) throws TidalException {
        return tidal.getPlaylistTracks(playlistId, order, field, limit, offset);
    }

    public Playlist createPlaylist(String title, String description) throws TidalException {
        return tidal.createPlaylist(title, description);
    }

    /**
     * Renaming takes no etag, unlike delete and the add, remove and move edits, and delete returns
     * a boolean where those return a String.
     */
    public boolean renamePlaylist(String playlistId, String title, String description) throws TidalException {
        return tidal.renamePlaylist(playlistId, title, description);
    }

    public boolean deletePlaylist(String playlistId, String etag) throws TidalException {
        return tidal.deletePlaylist(playlistId, etag);
    }

    /** Adds a track at the index; returns the playlist's new eTag. */
    public String addTrackToPlaylist(String playlistId, int trackId, int index, String etag) throws TidalException {
        return tidal.addTracksToPlaylist(playlistId, trackId, index, etag);
    }

    /**
     * These edits take the current etag and return a String; nothing here stores it or updates any
     * Playlist object, so the caller keeps it for the next edit. The arguments name the source
     * first: the album here, and the source playlist in addPlaylistToPlaylist.
     */
    public String addAlbumToPlaylist(long albumId, String playlistId, String etag) throws TidalException {
        return tidal.addAlbumToPlaylist(albumId, playlistId, etag);
    }

    public String addPlaylistToPlaylist(String fromPlaylistId, String playlistId, String etag) throws TidalException {
        return tidal.addPlaylistToPlaylist(fromPlaylistId, playlistId, etag);
    }

    /**
     * Takes the track's index in the playlist, not its track id.
     */
    public String removePlaylistTrack(String playlistId, int index, String etag) throws TidalException {
        return tidal.removeTrackFromPlaylist(playlistId, index, etag);
    }

    public String moveTrackInPlaylist(String playlistId, int fromIndex, int toIndex, String etag) throws TidalException {
        return tidal.moveTrackInPlaylist(playlistId, fromIndex, toIndex, etag);
    }

    // endregion

    // region playback and queue

    public FileCheckError playTracks(List<Track> tracks, int index, ZoneId zoneId) throws TidalException {
        // The only play or queue call that declares TidalException; it returns the FileCheckError
        // the singleton reports.
        return tidal.playTrackAtIndex(tracks, index, zoneId);
    }

    public void playTracksNext(List<Track> tracks, ZoneId zoneId) {
        tidal.addTracksToNextInQueue(tracks, zoneId);
    }

    public void addToQueueNext(Track track, ZoneId zoneId) {
        tidal.addTrackToNextInQueue(track, zoneId);
    }

    public void addToQueue(Track track, ZoneId zoneId) {
        tidal.addTrackToEndOfQueue(track, zoneId);
    }

    /**
     * addTracksToQueue and appendTracks make the same call, and neither takes a zone, unlike the
     * other track adders.
     */
    public void addTracksToQueue(List<Track> tracks) {
        tidal.queueDownloadedTracks(tracks);
    }

    public void appendTracks(List<Track> tracks) {
        tidal.queueDownloadedTracks(tracks);
    }

    /**
     * Removes by queue position and returns the singleton's boolean unchanged.
     */
    public boolean removeFromQueue(int position) {
        return tidal.removeFromQueue(position);
    }

    public TrackResultSet getTrackResults() {
        return tidal.getQueueTracks();
    }

    public Track getCurrentTrack() {
        return tidal.getCurrentTrack();
    }

    public int getCurrentIndex() {
        return tidal.getQueuePosition();
    }

    /**
     * getCurrentTitle and getContainerName both call getContainerName on the singleton.
     */
    public String getCurrentTitle() {
        return tidal.getContainerName();
    }

    public String getCurrentAlbumArtUrl() {
        return tidal.getContainerImageUrl();
    }

    public String getContainerName() {
        return tidal.getContainerName();
    }

    public String getContainerId() {
        return tidal.getContainerId();
    }

    public ContentType2 getContentType() {
        return tidal.getContentType();
    }

    /**
     * addCallback and registerCallback both set the now-playing listener.
     */
    public void addCallback(TidalCallback callback) {
        tidal.setNowPlayingListener(callback);
    }

    public void registerCallback(TidalCallback callback) {
        tidal.setNowPlayingListener(callback);
    }

    public boolean isShuffleEnabled() {
        return tidal.isShuffleOn();
    }

    /**
     * setShuffle and setShuffleEnabled make the same call.
     */
    public void setShuffle(boolean enabled) {
        tidal.setShuffle(enabled);
    }

    public void setShuffleEnabled(boolean enabled) {
        tidal.setShuffle(enabled);
    }

    public RepeatMode getRepeatMode() {
        return tidal.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode mode) {
        tidal.setRepeatMode(mode);
    }

    /** Steps the repeat mode: off, all, one. */
    public void stopPlayback() {
        tidal.cycleRepeatMode();
    }

    /**
     * Passes the zone to the singleton's stopPlayback.
     */
    public void stopZone(ZoneId zoneId) {
        tidal.stopPlayback(zoneId);
    }

    // endregion
}
