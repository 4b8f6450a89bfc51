/*
 * Public facade over the RhapsodySingleton2 manager: every instance method except getCapabilities
 * forwards its arguments to one manager call and returns any result unchanged, catching and
 * translating nothing, so validation, threading and errors are the manager's. The one instance
 * comes from a holder class, whose first use runs the constructor that fetches the manager and
 * builds the fixed capability list returned by getCapabilities.
 */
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
	 * Obtained from RhapsodySingleton2.getInstance, the same call RhapsodyPlayer uses for its
	 * manager.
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
		// The holder class is initialized, and the constructor run, only when this is first
		// called; the JVM runs that initialization once.
		return RhapsodyService.InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {

		private static final RhapsodyService INSTANCE = new RhapsodyService();
	}

	/**
	 * The facade keeps no record of whether this has run; any ordering the other calls need is
	 * left to the manager.
	 */
	public void initialize(Context context, Brand brand) {
		this.manager.initialize(context, brand);
	}

	/**
	 * Like getAccountUrl, getPartnerUrl, getTermsUrl and getPrivacyPolicyUrl, takes no argument
	 * and returns the manager's string unchanged.
	 */
	public String getForgotPasswordUrl() {
		return this.manager.getForgotPasswordUrl();
	}

	/**
	 * Pages an artist's posts by offset and limit, where most other listing calls name the second
	 * number size.
	 */
	public RhapsodyPostsResultSet getArtistPosts(String artistId, int offset, int limit) {
		return this.manager.fetchArtistPosts(artistId, offset, limit);
	}

	public void login(String username, String password) {
		this.manager.login(username, password);
	}

	public RhapsodyArtistResultSet getTopArtists(int offset, int size) {
		return this.manager.fetchTopArtists(offset, size);
	}

	/**
	 * Builds the URL through the manager from the given id alone.
	 */
	public String getImageUrl(String id) {
		return this.manager.buildImageUrl(id);
	}

	/**
	 * Calls getPassword with a null media source; RhapsodyPlayer.getStreamUrl reaches the same
	 * manager call with its caller's source.
	 */
	public String getPlaybackUrl(String streamId) {
		return this.manager.getPassword(streamId, (MediaSourceType) null);
	}

	public RhapsodyArtistResultSet getLibraryArtists(int offset, int size) {
		return this.manager.fetchLibraryArtists(offset, size);
	}

	public String getAccountUrl() {
		return this.manager.getAccountUrl();
	}

	public boolean isPremiumRadio(String stationId) {
		return this.manager.isPremiumRadio(stationId);
	}

	public RhapsodyTrackResultSet getLibraryTracks(int offset, int size) {
		return this.manager.fetchLibraryTracks(offset, size);
	}

	public String getPartnerUrl() {
		return this.manager.getPartnerUrl();
	}

	public RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int offset, int size) {
		return this.manager.fetchPlaylistTracks(playlistId, offset, size);
	}

	/**
	 * Same manager call PlaybackEventTask uses to fill its cached user details before a play start
	 * report.
	 */
	public RhapsodyUserDetials getUserDetails() {
		return this.manager.getUserDetails();
	}

	public String getUserEmail() {
		return this.manager.getUserEmail();
	}

	public String getUserId() {
		return this.manager.getUserId();
	}

	/**
	 * Reports the manager's isStarted result, separate from isLoggedIn.
	 */
	public boolean isStarted() {
		return this.manager.isStarted();
	}

	/**
	 * Reports the manager's isConnected result.
	 */
	public boolean isLoggedIn() {
		return this.manager.isConnected();
	}

	public boolean isStreamingAllowed() {
		return this.manager.isStreamingAllowed();
	}

	/**
	 * Logs out through the manager and returns no result.
	 */
	public void logout() {
		this.manager.logout();
	}

	/**
	 * Asks the manager to reload its current track; no track is passed in.
	 */
	public void reloadCurrentTrack() {
		this.manager.reloadCurrentTrack();
	}

	/**
	 * Reads isShuffleOn, the same value RhapsodyPlayer.isQueueActive returns.
	 */
	public boolean isShuffleEnabled() {
		return this.manager.isShuffleOn();
	}

	/**
	 * Same manager call RhapsodyPlayer.onQueueStop makes.
	 */
	public void cycleRepeatMode() {
		this.manager.cycleRepeatMode();
	}

	public void notifyUpdate(ZoneId id) {
		this.manager.notifyUpdate(id);
	}

	public RhapsodyTrackResultSet getFavoriteTracks(int offset, int size) {
		return this.manager.fetchFavoriteTracks(offset, size);
	}

	public RhapsodyGenreResultSet getGenres(int offset, int size) {
		return this.manager.fetchGenres(offset, size);
	}

	/**
	 * Takes a page number and page size rather than an offset and size.
	 */
	public RhapsodyPostsResultSet getPosts(int page, int pageSize) {
		return this.manager.fetchPosts(page, pageSize);
	}

	public RhapsodyAlbumResultSet getTopAlbums(int offset, int size) {
		return this.manager.fetchTopAlbums(offset, size);
	}

	public RhapsodyTrackResultSet getArtistTopTracks(String artistId, int offset, int size) {
		return this.manager.fetchArtistTopTracks(artistId, offset, size);
	}

	public RhapsodyTrackResultSet getTopTracks(int offset, int size) {
		return this.manager.fetchTopTracks(offset, size);
	}

	public RhapsodyAlbumResultSet getLibraryAlbums(int offset, int size) {
		return this.manager.fetchLibraryAlbums(offset, size);
	}

	public RhapsodyStationResultSet getGenreStations(String genreId, int offset, int size) {
		return this.manager.fetchGenreStations(genreId, offset, size);
	}

	public RhapsodyPlaylistResultSet getLibraryPlaylists(int offset, int size) {
		return this.manager.fetchPlaylists(offset, size);
	}

	public RhapsodyStationResultSet getLibraryStations(int offset, int size) {
		return this.manager.fetchLibraryStations(offset, size);
	}

	public RhapsodyTrackResultSet getGenreTopTracks(String genreId, int offset, int size) {
		return this.manager.fetchGenreTopTracks(genreId, offset, size);
	}

	/**
	 * Searches by free-text query with offset and size, like searchArtists and searchAlbums.
	 */
	public RhapsodyTrackResultSet searchTracks(String query, int offset, int size) {
		return this.manager.searchTracks(query, offset, size);
	}

	/**
	 * Library and favorites edits each return the manager's boolean unchanged.
	 */
	public boolean removeTrackFromLibrary(String trackId) {
		return this.manager.removeTrackFromLibrary(trackId);
	}

	public boolean addTrackToLibrary(String trackId) {
		return this.manager.addTrackToLibrary(trackId);
	}

	public boolean removeTrackFromFavorites(String trackId) {
		return this.manager.removeTrackFromFavorites(trackId);
	}

	/**
	 * Removes by station id; addStationToLibrary is the matching add.
	 */
	public boolean removeStationFromLibrary(String stationId) {
		return this.manager.removeStationFromLibrary(stationId);
	}

	/**
	 * Takes a RhapsodyCallback2, a separate type from the RhapsodyCallback that setCallback
	 * accepts.
	 */
	public void setListener(RhapsodyCallback2 listener) {
		this.manager.setListener(listener);
	}

	public RhapsodyTrackResultSet getLibraryAlbumTracks(int offset, int size, String albumId) {
		return this.manager.fetchLibraryAlbumTracks(offset, size, albumId);
	}

	public RhapsodyAlbumResultSet getArtistDiscography(String artistId, int offset, int size) {
		return this.manager.fetchArtistDiscography(artistId, offset, size);
	}

	public boolean addTrackToFavorites(String trackId) {
		return this.manager.addTrackToFavorites(trackId);
	}

	public RhapsodyArtistResultSet getGenreTopArtists(String genreId, int offset, int size) {
		return this.manager.fetchGenreTopArtists(genreId, offset, size);
	}

	public boolean deletePlaylist(String playlistId) {
		return this.manager.deletePlaylist(playlistId);
	}

	public RhapsodyAlbumResultSet getGenreNewReleases(String genreId, int offset, int size) {
		return this.manager.fetchGenreNewReleases(genreId, offset, size);
	}

	public RhapsodyPostsResultSet getGenrePosts(String genreId, int offset, int size) {
		return this.manager.fetchGenrePosts(genreId, offset, size);
	}

	public RhapsodyPosts getPost(String id) {
		return this.manager.fetchPost(id);
	}

	public RhapsodyAlbumResultSet getGenreTopAlbums(String genreId, int offset, int size) {
		return this.manager.fetchGenreTopAlbums(genreId, offset, size);
	}

	public RhapsodyArtistResultSet searchArtists(String query, int offset, int size) {
		return this.manager.searchArtists(query, offset, size);
	}

	public boolean isThumbedDown(String trackId) {
		return this.manager.isThumbedDown(trackId);
	}

	public boolean isThumbedUp(String trackId) {
		return this.manager.isThumbedUp(trackId);
	}

	public String getTermsUrl() {
		return this.manager.getTermsUrl();
	}

	/**
	 * Hands the callback to the manager's setPendingRequest.
	 */
	public void setCallback(RhapsodyCallback pendingRequest) {
		this.manager.setPendingRequest(pendingRequest);
	}

	/**
	 * Here the album id comes first, while getLibraryAlbumTracks takes it last.
	 */
	public RhapsodyTrackResultSet getAlbumTracks(String albumId, int offset, int size) {
		return this.manager.fetchAlbumTracks(albumId, offset, size);
	}

	public boolean removeAlbumFromLibrary(String albumId) {
		return this.manager.removeAlbumFromLibrary(albumId);
	}

	/**
	 * Passes the station id with the track id, as thumbDown does.
	 */
	public boolean thumbUp(String trackId, String stationId) {
		return this.manager.thumbUp(trackId, stationId);
	}

	public RhapsodyPlaylist createPlaylist(String name) {
		return this.manager.createPlaylist(name);
	}

	public boolean addTrackToPlaylist(String playlistId, String trackId) {
		return this.manager.addTrackToPlaylist(playlistId, trackId);
	}

	/**
	 * Returns what the manager reports as current track; PlaybackEventTask reads the manager's
	 * currentTrack field directly.
	 */
	public RhapsodyTrack getCurrentTrack() {
		return this.manager.getCurrentTrack();
	}

	/**
	 * Index of the current track as the manager reports it.
	 */
	public int getTrackIndex() {
		return this.manager.getTrackIndex();
	}

	public String getPrivacyPolicyUrl() {
		return this.manager.getPrivacyPolicyUrl();
	}

	/**
	 * One artist id yields a single RhapsodySimilarArtist from fetchSimilarArtists.
	 */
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
	public RhapsodyAlbumResultSet getLibraryAlbumsByArtist(int offset, int size, String artistId) {
		return this.manager.fetchLibraryAlbumsByArtist(offset, size, artistId);
	}

	public boolean addStationToLibrary(String stationId) {
		return this.manager.addStationToLibrary(stationId);
	}

	public boolean thumbDown(String trackId, String stationId) {
		return this.manager.thumbDown(trackId, stationId);
	}

	public List<PlayerFeatures> getCapabilities() {
		return this.players;
	}

	/**
	 * Takes no paging arguments, unlike the other track listings.
	 */
	public RhapsodyTrackResultSet getQueueTracks() {
		return this.manager.getQueueTracks();
	}

	/**
	 * PlaybackEventTask uses the manager's currentStation field to choose a radio report's source
	 * id.
	 */
	public RhapsodyStation getCurrentStation() {
		return this.manager.getCurrentStation();
	}

	public RhapsodyAlbumResultSet getNewReleases(int offset, int size) {
		return this.manager.fetchNewReleases(offset, size);
	}

	public boolean renamePlaylist(String playlistId, String name) {
		return this.manager.renamePlaylist(playlistId, name);
	}

	public RhapsodyAlbumResultSet searchAlbums(String query, int offset, int size) {
		return this.manager.searchAlbums(query, offset, size);
	}

	public boolean addAlbumToLibrary(String albumId) {
		return this.manager.addAlbumToLibrary(albumId);
	}

	/**
	 * Takes the track's index in the playlist together with its id; both are forwarded as given.
	 */
	public boolean removeTrackFromPlaylist(int index, String playlistId, String trackId) {
		return this.manager.removeTrackFromPlaylist(index, playlistId, trackId);
	}

	/**
	 * Passes the array of track ids as given, in the order it holds.
	 */
	public boolean reorderPlaylistTracks(String playlistId, String[] trackIds) {
		return this.manager.reorderPlaylistTracks(playlistId, trackIds);
	}

	/**
	 * Album id comes before playlist id, the reverse of addTrackToPlaylist, which takes the
	 * playlist first.
	 */
	public boolean addAlbumToPlaylist(String albumId, String playlistId) {
		return this.manager.addAlbumToPlaylist(albumId, playlistId);
	}

	/**
	 * Forwards to playQueue with the start offset, zone and shuffle flag, returning the manager's
	 * FileCheckError.
	 */
	public FileCheckError createQueue(List<RhapsodyTrack> tracks, int offset, ZoneId id, boolean shuffleOn) {
		return this.manager.playQueue(tracks, offset, id, shuffleOn);
	}

	/**
	 * The only method here declaring RhapsodyException; it catches nothing from playStation.
	 */
	public FileCheckError createStationQueue(RhapsodyStation station, ZoneId id) throws RhapsodyException {
		return this.manager.playStation(station, id);
	}

	/**
	 * Sets shuffle to the given value, while RhapsodyPlayer.onQueueSkip toggles it.
	 */
	public void setShuffle(boolean shuffleOn) {
		this.manager.setShuffleEnabled(shuffleOn);
	}

	/**
	 * Sets the mode directly, where cycleRepeatMode steps to the next one.
	 */
	public void setRepeatMode(RepeatMode repeatMode) {
		this.manager.setRepeatMode(repeatMode);
	}

	/**
	 * Adds one track through addToQueue and returns the manager's boolean.
	 */
	public boolean addTrack(RhapsodyTrack track) {
		return this.manager.addToQueue(track);
	}

	/**
	 * Removes by queue index through removeFromQueue.
	 */
	public boolean removeTrackAt(int index) {
		return this.manager.removeFromQueue(index);
	}

	/**
	 * Unlike addTrack, returns nothing to report the outcome.
	 */
	public void enqueueTracks(List<RhapsodyTrack> tracks) {
		this.manager.enqueueTracks(tracks);
	}

	/**
	 * Returns the manager's current MediaSourceType.
	 */
	public MediaSourceType getAudioSource() {
		return this.manager.getAudioSource();
	}

	/**
	 * Constructor order matters: the track control is added before the radio control, and callers
	 * indexing getCapabilities rely on that.
	 */
	private RhapsodyService() {
		this.manager = RhapsodySingleton2.getInstance();
		// RhapsodyTrackControl.getInstance and RhapsodyRadioControl.getInstance both run during
		// the first RhapsodyService.getInstance call.
		this.players.add(RhapsodyTrackControl.getInstance());
		this.players.add(RhapsodyRadioControl.getInstance());
	}

}
