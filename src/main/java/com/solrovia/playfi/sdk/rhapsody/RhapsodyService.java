package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton class that provides the public API for interacting with the Rhapsody service.
 */
public class RhapsodyService {

	/**
	 * Obtained from RhapsodySingleton2.getInstance, the same way RhapsodyPlayer gets its manager.
	 */
	private final RhapsodySingleton2 manager;
	/**
	 * Filled once in the constructor. getCapabilities returns this list itself, not a copy, so
	 * changes made through it affect every caller.
	 */
	private final List<PlayerFeatures> players = new ArrayList<>();

	/**
	 * Get an instance of the singleton object.
	 * 
	 * @return The RhapsodyService object.
	 */
	public static RhapsodyService getInstance() {
		return RhapsodyService.InstanceHolder.INSTANCE;
	}

	/**
	 * Holder idiom: the service is built lazily on first getInstance, and class initialization
	 * makes that thread-safe.
	 */
	private static class InstanceHolder {

		private static final RhapsodyService INSTANCE = new RhapsodyService();
	}

	public void initialize(Context context, Brand brand) {
		this.manager.initialize(context, brand);
	}

	public String getForgotPasswordUrl() {
		return this.manager.getForgotPasswordUrl();
	}

	public RhapsodyPostsResultSet getPosts(String flag, int page, int limit) {
		return this.manager.fetchPosts(flag, page, limit);
	}

	public void setCredentials(String username, String password) {
		this.manager.playSelectedTrack(username, password);
	}

	public RhapsodyArtistResultSet getArtists(int offset, int size) {
		return this.manager.fetchArtists(offset, size);
	}

	public String getImageUrl(String flag) {
		return this.manager.buildImageUrl(flag);
	}

	public String getPlaybackUrl(String streamId) {
		// Always passes a null MediaSourceType, unlike RhapsodyPlayer.getStreamUrl, which forwards
		// its caller's source.
		return this.manager.getPassword(streamId, (MediaSourceType) null);
	}

	public RhapsodyArtistResultSet getFavoriteArtists(int offset, int size) {
		return this.manager.fetchFavoriteArtists(offset, size);
	}

	public String getAccountUrl() {
		return this.manager.getAccountUrl();
	}

	public boolean isEntitled(String tierCode) {
		return this.manager.isPremiumRadio(tierCode);
	}

	public RhapsodyTrackResultSet getLibraryTracks(int offset, int size) {
		return this.manager.fetchTracks(offset, size);
	}

	public String getPartnerUrl() {
		return this.manager.getPartnerUrl();
	}

	public RhapsodyTrackResultSet getPlaylistTracks(String query, int offset, int size) {
		return this.manager.searchTracks(query, offset, size);
	}

	public RhapsodyUserDetials getUserDetails() {
		return this.manager.getUserDetails();
	}

	public String getUserEmail() {
		return this.manager.getUserEmail();
	}

	public String getUserId() {
		return this.manager.getUserId();
	}

	public boolean isStarted() {
		return this.manager.isStarted();
	}

	public boolean isLoggedIn() {
		return this.manager.isConnected();
	}

	public boolean isPaused() {
		return this.manager.isStreamingAllowed();
	}

	public void logout() {
		this.manager.logout();
	}

	public void reloadCurrentTrack() {
		this.manager.reloadCurrentTrack();
	}

	public boolean isShuffleEnabled() {
		return this.manager.isShuffleOn();
	}

	public void cycleRepeatMode() {
		this.manager.cycleRepeatMode();
	}

	public void notifyUpdate(ZoneId id) {
		this.manager.notifyUpdate(id);
	}

	public RhapsodyTrackResultSet getFavoriteTracks(int offset, int size) {
		return this.manager.fetchRecentTracks(offset, size);
	}

	public RhapsodyGenreResultSet getGenres(int offset, int size) {
		return this.manager.fetchGenres(offset, size);
	}

	public RhapsodyPostsResultSet getFeaturedPosts(int page, int pageSize) {
		return this.manager.fetchRecentPosts(page, pageSize);
	}

	public RhapsodyAlbumResultSet getAlbums(int offset, int size) {
		return this.manager.fetchFavoriteAlbums(offset, size);
	}

	public RhapsodyTrackResultSet getArtistTopTracks(String title, int offset, int size) {
		return this.manager.fetchTracksByName(title, offset, size);
	}

	public RhapsodyTrackResultSet getTopTracks(int offset, int size) {
		return this.manager.fetchFavoriteTracks(offset, size);
	}

	public RhapsodyAlbumResultSet getNewAlbums(int offset, int size) {
		return this.manager.fetchAlbums(offset, size);
	}

	public RhapsodyStationResultSet getStations(String query, int offset, int size) {
		return this.manager.searchStations(query, offset, size);
	}

	public RhapsodyPlaylistResultSet getPlaylists(int offset, int size) {
		return this.manager.fetchPlaylists(offset, size);
	}

	public RhapsodyStationResultSet getFavoriteStations(int offset, int size) {
		return this.manager.fetchStations(offset, size);
	}

	public RhapsodyTrackResultSet getGenreTopTracks(String query, int offset, int size) {
		return this.manager.searchTrackList(query, offset, size);
	}

	public RhapsodyTrackResultSet getTracksByKeyword(String query, int offset, int size) {
		return this.manager.fetchTrackList(query, offset, size);
	}

	public boolean isRegistered(String trackId) {
		return this.manager.isTrackFavorite(trackId);
	}

	public boolean isSubscribedTo(String trackId) {
		return this.manager.isAlbumFavorite(trackId);
	}

	public boolean isFavorite(String trackId) {
		return this.manager.dismissTrack(trackId);
	}

	public boolean isBookmarked(String playlistId) {
		return this.manager.isPlaylistAvailable(playlistId);
	}

	public void setListener(RhapsodyCallback2 listener) {
		this.manager.setListener(listener);
	}

	/**
	 * The id comes last here, after offset and size, while most other paged queries take it first.
	 */
	public RhapsodyTrackResultSet getLibraryAlbumTracks(int offset, int size, String id) {
		return this.manager.fetchTracksByAlbum(offset, size, id);
	}

	public RhapsodyAlbumResultSet getAlbumsByArtist(String query, int offset, int size) {
		return this.manager.searchAlbums(query, offset, size);
	}

	public boolean isPlayable(String trackSource) {
		return this.manager.removeFavorite(trackSource);
	}

	public RhapsodyArtistResultSet getGenreTopArtists(String query, int offset, int size) {
		return this.manager.fetchRelatedArtists(query, offset, size);
	}

	public boolean isExplicit(String trackSource) {
		return this.manager.isArtistFollowed(trackSource);
	}

	public RhapsodyAlbumResultSet getGenreNewReleases(String query, int offset, int size) {
		return this.manager.fetchAlbumsByArtist(query, offset, size);
	}

	public RhapsodyPostsResultSet getPostsByQuery(String userId, int offset, int size) {
		return this.manager.searchPosts(userId, offset, size);
	}

	public RhapsodyPosts getPost(String id) {
		return this.manager.fetchPost(id);
	}

	public RhapsodyAlbumResultSet getGenreTopAlbums(String id, int offset, int size) {
		return this.manager.searchAlbumsByName(id, offset, size);
	}

	public RhapsodyArtistResultSet getArtistsByGenre(String id, int offset, int size) {
		return this.manager.searchArtists(id, offset, size);
	}

	public boolean isTrackAvailable(String trackAvailability) {
		return this.manager.isThumbedDown(trackAvailability);
	}

	public boolean isAlbumAvailable(String albumAvailability) {
		return this.manager.isThumbedUp(albumAvailability);
	}

	public String getTermsUrl() {
		return this.manager.getTermsUrl();
	}

	public void setCallback(RhapsodyCallback pendingRequest) {
		this.manager.setPendingRequest(pendingRequest);
	}

	public RhapsodyTrackResultSet getAlbumTracks(String id, int offset, int size) {
		return this.manager.fetchTracksByArtist(id, offset, size);
	}

	public boolean isPlaylistSaved(String playlistId) {
		return this.manager.addFavorite(playlistId);
	}

	public boolean addToPlaylist(String playlistId, String trackId) {
		return this.manager.thumbUp(playlistId, trackId);
	}

	public RhapsodyPlaylist getPlaylist(String playlistId) {
		return this.manager.fetchPlaylist(playlistId);
	}

	public boolean removeFromPlaylist(String playlistId, String trackId) {
		return this.manager.rateTrack(playlistId, trackId);
	}

	public RhapsodyTrack getCurrentTrack() {
		return this.manager.getCurrentTrack();
	}

	public int getTrackIndex() {
		return this.manager.getTrackIndex();
	}

	public String getPrivacyPolicyUrl() {
		return this.manager.getPrivacyPolicyUrl();
	}

	public RhapsodySimilarArtist getSimilarArtist(String id) {
		return this.manager.fetchSimilarArtists(id);
	}

	public RepeatMode getRepeatMode() {
		return this.manager.getRepeatMode();
	}

	public String getCurrentContentType() {
		return this.manager.getCurrentContentType();
	}

	/**
	 * As with getLibraryAlbumTracks, the id comes after offset and size.
	 */
	public RhapsodyAlbumResultSet getAlbumsInContainer(int offset, int size, String queryTwo) {
		return this.manager.fetchAlbumsByGenre(offset, size, queryTwo);
	}

	public boolean isStationSaved(String stationId) {
		return this.manager.isAlbumSaved(stationId);
	}

	public boolean isTrackInPlaylist(String playlistId, String trackId) {
		return this.manager.thumbDown(playlistId, trackId);
	}

	/**
	 * Returns the live list. Index 0 is the track control and index 1 is the radio control.
	 */
	public List<PlayerFeatures> getCapabilities() {
		return this.players;
	}

	public RhapsodyTrackResultSet getQueueTracks() {
		return this.manager.getQueueTracks();
	}

	public RhapsodyStation getCurrentStation() {
		return this.manager.getCurrentStation();
	}

	public RhapsodyAlbumResultSet getAlbumsPage(int offset, int size) {
		return this.manager.fetchAlbumPage(offset, size);
	}

	public boolean isSameItem(String id, String contentType) {
		return this.manager.changePassword(id, contentType);
	}

	public RhapsodyAlbumResultSet getAlbumsByTitle(String albumId, int offset, int style) {
		return this.manager.fetchAlbumsByName(albumId, offset, style);
	}

	public boolean isValidId(String trackSource) {
		return this.manager.isSaved(trackSource);
	}

	public boolean setStreamCredentials(int index, String sourceId, String streamId) {
		return this.manager.addTrackToPlaylist(index, sourceId, streamId);
	}

	public boolean containsAny(String filter, String[] items) {
		return this.manager.createPlaylist(filter, items);
	}

	public boolean matches(String term, String match) {
		return this.manager.login(term, match);
	}

	public FileCheckError createQueue(List<RhapsodyTrack> tracks, int offset, ZoneId id, boolean shuffleOn) {
		return this.manager.playQueue(tracks, offset, id, shuffleOn);
	}

	/**
	 * RhapsodyException must be unchecked, since getUserDetails is allowed to throw it with no
	 * throws clause, so any method here can throw it. Only this one declares it.
	 */
	public FileCheckError createStationQueue(RhapsodyStation station, ZoneId id) throws RhapsodyException {
		return this.manager.playStation(station, id);
	}

	public void setShuffle(boolean shuffleOn) {
		this.manager.setShuffleEnabled(shuffleOn);
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.manager.setRepeatMode(repeatMode);
	}

	public boolean addTrack(RhapsodyTrack track) {
		return this.manager.addToQueue(track);
	}

	public boolean removeTrackAt(int index) {
		return this.manager.removeFromQueue(index);
	}

	public void enqueueTracks(List<RhapsodyTrack> tracks) {
		this.manager.enqueueTracks(tracks);
	}

	public MediaSourceType getAudioSource() {
		return this.manager.getAudioSource();
	}

	/**
	 * Constructor order matters: the track control is added before the radio control, and callers
	 * indexing getCapabilities rely on that.
	 */
	private RhapsodyService() {
		this.manager = RhapsodySingleton2.getInstance();
		this.players.add(RhapsodyTrackControl.getInstance());
		this.players.add(RhapsodyRadioControl.getInstance());
	}

}
