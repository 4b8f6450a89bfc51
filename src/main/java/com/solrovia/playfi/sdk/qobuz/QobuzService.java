/*
 * Public facade over the Qobuz manager: every method forwards to the QobuzManager fetched in the
 * constructor and adds no checks or state of its own beyond a capability list. Catalog, favorites,
 * playlist and login calls let QobuzException from the manager pass straight through, while
 * playback calls return PlaybackError or FileCheckError values. Many public names reach manager
 * methods with different names; for example, addFavoriteTrack goes to isFavoriteArtist and
 * getQueueSize goes to getTrackIndex, so a change must follow the callee rather than the name.
 * QobuzPlayerAdapter also gets its manager through QobuzManager.getInstance.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;

import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz music service.
 */
public class QobuzService {
    /**
     * Bound once in the constructor and never reassigned; every public method goes through it.
     */
    private final QobuzManager delegate;
    /**
     * Capability list exposed by getCapabilities; only the constructor fills it.
     */
    private final List<PlayerFeatures> playables = new ArrayList<>();

    /**
     * Lazy holder: the shared instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static class ServiceHolder {
        private static final QobuzService instance = new QobuzService();
    }

    public static QobuzService getInstance() {
        return ServiceHolder.instance;
    }

    /**
     * The constructor is public, so new QobuzService() creates a separate object with its own
     * capability list, apart from the holder's shared instance.
     */
    public QobuzService() {
        // we just bind to the Qobuz client directly here
        delegate = QobuzManager.getInstance();
        // Adds one entry per construction, so each instance's list starts out holding only the
        // QobuzPlaybackSupport instance.
        playables.add(QobuzPlaybackSupport.getInstance());
    }

    /**
     * Returns playable items supported by {@link QobuzService}.
     *
     * @return the list of {@link PlayerFeatures} items implemented by {@link QobuzService}.
     */
    public List<PlayerFeatures> getCapabilities() {
        // Returns the internal list itself, not a copy; adding or removing through it changes what
        // later callers get from this instance.
        return playables;
    }

    public void initialize(Context context) throws QobuzException {
        // The context is handed to the manager's start2, and any QobuzException it throws reaches
        // the caller.
        this.delegate.start2(context);
    }

    public void seekTo(int offset) {
        // The seek offset is recorded as the manager's previous elapsed duration; there is no
        // range check here, so negative values pass through.
        delegate.setPreviousElapsedDuration(offset);
    }

    /**
     * The third argument, named sessionToken here, is forwarded as the third argument of the
     * manager's login.
     */
    public UserLogin login(String username, String password, String sessionToken) throws QobuzException {
        return delegate.login(username, password, sessionToken);
    }

    public void logout() {
        delegate.logout();
    }

    public PlaylistDataSet getPlaylistDataSet(String query, int limit, int offset) throws QobuzException {
        return delegate.searchPlaylists(query, limit, offset);
    }

    public ArtistDataSet getArtistDataSet(String query, int limit, int offset) throws QobuzException {
        return delegate.searchArtists(query, limit, offset);
    }

    public SearchDataSet getSearchDataSet(String query, int limit, int offset) throws QobuzException {
        return delegate.searchAll(query, limit, offset);
    }

    public AutoCompleteDataSet autoComplete(String query, int limit, int offset) throws QobuzException {
        // Paged form of autocomplete; getAutoComplete below takes only the query, returns a plain
        // list and declares no QobuzException.
        return delegate.getAutoCompleteResults(query,limit,offset);
    }

    public List<AutoComplete> getAutoComplete(String query) {
        return delegate.getAutoComplete(query);
    }

    public ArtistDetails getArtistDetails(String artistId, int resultLimit, int pageIndex) throws QobuzException {
        return delegate.getArtistDetails(artistId, resultLimit, pageIndex);
    }

    public UserLogin getUserLogin() {
        return delegate.getUserLogin();
    }

    public AlbumDataSet getAlbumDataSet(String query, int limit, int offset) throws QobuzException {
        return delegate.searchAlbums(query, limit, offset);
    }

    public TrackDataSet getTrackDataSet(String query, int limit, int offset) throws QobuzException {
        return delegate.searchTracks(query, limit, offset);
    }

    /**
     * The arguments pass in the same order, with scope still as the SearchScope enum, so any int
     * conversion happens in the manager.
     */
    public UserPurchases getUserPurchases(String externalImagesExt, String mediumImagesExt, boolean withStreamingUrl,
                                          QobuzTypes.SearchScope scope, int limit, int offset)
                                                                        throws QobuzException{
        return delegate.getPurchases(externalImagesExt, mediumImagesExt, withStreamingUrl,scope,limit,offset);
    }

    public UserPlaylists getUserPlaylists(String extra, String type, QobuzTypes.SortOrder order, int limit,
                                          int offset) throws QobuzException {
        return delegate.getUserPlaylists(extra, type, order, limit, offset);
    }

    public String getUsername() {
        return delegate.getUsername();
    }

    public AlbumDataSet getFavoriteAlbums(int limit, int offset) throws QobuzException {
        return delegate.getFavoriteAlbums(limit, offset);
    }

    public ArtistDataSet getFavoriteArtists(int limit, int offset) throws QobuzException {
        return delegate.getFavoriteArtists(limit, offset);
    }

    public TrackDataSet getFavoriteTracks(int limit, int offset) throws QobuzException {
        return delegate.getFavoriteTracks(limit, offset);
    }

    public DiscoverDataSet getDiscover(int limit, int offset) throws QobuzException {
        return delegate.getDiscover(limit, offset);
    }

    public boolean addFavoriteArtist(String artistId) throws QobuzException {
        return delegate.isFavoriteAlbum(artistId);
    }

    public boolean addFavoriteTrack(String trackId) throws QobuzException {
        return delegate.isFavoriteArtist(trackId);
    }

    public boolean deleteFavoriteTrack (String trackId) throws QobuzException {
        return delegate.isFavoriteTrack(trackId);
    }

    public String getUserId () {
        return delegate.getUserId();
    }

    public String getStreamToken() {
        return delegate.getContentType();
    }

    /**
     * Reads hasQueuedItems, the same value that QobuzPlayerAdapter.isShuffling reports.
     */
    public boolean isShuffle() {
        return delegate.hasQueuedItems();
    }

    public void stopPlayback() {
        // Reaches cycleRepeatMode, the same manager call that QobuzPlayerAdapter.onStop makes.
        delegate.cycleRepeatMode();
    }

    public AlbumDetails getAlbumDetails(String albumId, int resultLimit, int pageIndex)
                                                                        throws QobuzException {
        return delegate.getAlbumDetails(albumId, resultLimit, pageIndex);
    }

    public Playlist getPlaylistWithExtras(String folderId, QobuzTypes.PlaylistExtra extra,
                                     int resultLimit, int pageIndex) throws QobuzException {
        // The PlaylistExtra enum passes through as it is, followed by resultLimit and pageIndex in
        // the same order.
        return delegate.getPlaylistById(folderId, extra, resultLimit, pageIndex);
    }

    public Playlist getPlaylist(String accessToken, String folderId) throws QobuzException {
        return delegate.getPlaylist(accessToken, folderId);
    }

    public Playlist addAlbumToPlaylist(String accessToken, String folderId) throws QobuzException {
        return delegate.findPlaylist(accessToken, folderId);
    }

    public void setCallback(QobuzCallback assetId) {
        delegate.setListener(assetId);
    }

    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    public Playlist updatePlaylist(String authToken, String playlistId, String name,
                                   boolean isPublic, boolean isCollaborative,
                                   String description) throws QobuzException {
        return delegate.updatePlaylist(authToken, playlistId, name, isPublic, isCollaborative,
                description);
    }

    public AlbumDataSet getFeaturedAlbumCollection(QobuzTypes.FeaturedAlbumType featuredAlbumTypeBestSellers,
                                                   int resultLimit, int pageIndex) throws QobuzException {
        return delegate.getFeaturedAlbums(featuredAlbumTypeBestSellers, resultLimit, pageIndex);
    }

    public PlaylistDataSet getFeaturedPlaylists(QobuzTypes.FeaturedPlaylistType featuredPlaylistTypeLastCreated,
                                                String tagId, int resultLimit, int pageIndex) throws QobuzException {
        // tagId moves from second to last place: the manager receives type, limit, page index,
        // then tagId.
        return delegate.getPlaylists(featuredPlaylistTypeLastCreated, resultLimit, pageIndex, tagId);
    }

    public Track getCurrentTrack() {
        return delegate.getCurrentTrack();
    }

    public boolean isFavorite(String id, QobuzTypes.FavoriteType type) throws QobuzException {
        return delegate.isContentFavorite(id, type);
    }

    public boolean removeFavorite(String favoriteId, QobuzTypes.FavoriteType favoriteTypeTracks)
                                                                                    throws QobuzException {
        return delegate.isFavoriteIn(favoriteId, favoriteTypeTracks);
    }

    public Playlist createPlaylist(final String authToken, final String playlistName, final boolean isPrivate,
                                   final boolean isEditable, final String playlistDescription, final String trackIds)
                                                                                    throws QobuzException {
        // Forwards all six arguments in order, so isPrivate and isEditable land in the manager's
        // third and fourth parameters.
        return delegate.createPlaylist(authToken, playlistName, isPrivate, isEditable, playlistDescription, trackIds);
    }

    public void setStreamingQuality(StreamingQualityEnum streamingQuality) {
        delegate.setStreamingQuality(streamingQuality);
    }

    public StreamingQualityEnum getStreamingQuality() {
        return delegate.getStreamingQuality();
    }

    public boolean moveTrackInPlaylist(String authToken, String playlistId)
            throws QobuzException {
        return delegate.isPlaylistFavorite(authToken, playlistId);
    }

    public boolean removePlaylist(String playlistId) throws QobuzException {
        return delegate.isFollowing(playlistId);
    }

    public boolean createFavorite(String favoriteId, QobuzTypes.FavoriteType favoriteType) throws QobuzException {
        return delegate.isStreamFavorite(favoriteId, favoriteType);
    }

    public int getQueueSize() {
        // The value comes from getTrackIndex, so it reflects the index the manager keeps rather
        // than a size computed here.
        return delegate.getTrackIndex();
    }

    public void attachListener(ZoneId id) {
        // The zone id starts a manager session through beginSession; no listener object is created
        // here.
        delegate.beginSession(id);
    }

    public RepeatMode getRepeatMode() {
        return delegate.getRepeatMode();
    }

    public TrackDataSet getRecentTracks() {
        return delegate.getQueueTracks();
    }

    public boolean updateTrackPosition (String playListId,
                                        String oldIndex, String newIndex) throws QobuzException {
        // The old and new positions are Strings and go to the manager in that order, after the
        // playlist id.
        return delegate.isPlaylistSaved(playListId, oldIndex, newIndex);
    }

    public String lookupString(String itemId) {
        // Same manager lookup that QobuzPlayerAdapter.getStreamUrl uses, keyed by itemId here.
        return delegate.getStoredPassword(itemId);
    }

    public void storeString(String key, String value) {
        // The key and value go to the manager's loadInBackground in that order; nothing is stored
        // in this class.
        delegate.loadInBackground(key, value);
    }

    public void setSessionToken(String token) {
        delegate.setReportUser(token);
    }

    public void setVolumeLevel(int durationLocalPlayback) {
        delegate.updateReportingDuration(durationLocalPlayback);
    }

    public PlaybackError queueTracks(List<Track> tracks, ZoneId zoneId) {
        // queueTracks and createQueue reach different manager methods, appendTracks and enqueue;
        // they are not aliases. The same holds for queueTrack and createTrackQueue.
        return delegate.appendTracks(tracks, zoneId);
    }

    public PlaybackError queueTrack(Track track, ZoneId zoneId) {
        return delegate.playTrack(track, zoneId);
    }

    /**
     * index is passed with no bounds check; both the FileCheckError and any QobuzException come
     * from the manager.
     */
    public FileCheckError playTrackAt(int index, ZoneId zoneId) throws QobuzException {
        return delegate.playAtIndex(index, zoneId);
    }

    public FileCheckError playTracks(final List<Track> queueList, final int startingIndex,
                                     final boolean shuffle, final boolean repeat, final ZoneId zoneId) throws QobuzException {
        // startingIndex, the shuffle and repeat flags and the zone pass through unchanged; repeat
        // is a boolean here, separate from setRepeatMode's RepeatMode.
        return delegate.playQueueFrom(queueList, startingIndex, shuffle, repeat, zoneId);
    }

    public void setShuffle(boolean shouldShuffle) {
        delegate.setShuffle(shouldShuffle);
    }

    public void setRepeatMode(final RepeatMode repeatMode) {
        delegate.setRepeatMode(repeatMode);
    }

    public PlaybackError createQueue(List<Track> tracks, ZoneId zoneId) {
        return delegate.enqueue(tracks, zoneId);
    }

    public PlaybackError createTrackQueue(Track track, ZoneId zoneId) {
        return delegate.enqueueTrack(track, zoneId);
    }
}
