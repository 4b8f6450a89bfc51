/*
 * Public singleton that passes each Deezer call, with its arguments, to PlayFiDeezerSingleton and
 * returns the delegate's result, letting any DeezerException propagate. Its only other state is a
 * list of three PlayerFeatures singletons built in the constructor and handed out by
 * getCapabilities. Many facade methods call a delegate method with a different name, for example
 * getTrackCount calls getQueueIndex and resolveStreamUrl calls getStoredPassword. What a caller
 * gets is whatever that delegate call returns.
 */
package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * A limited API for plugging in the Deezer SDK for limited use
 *
 *
 */
public class DeezerFacade {

	// changes and queues get routed through this delegate
	private PlayFiDeezerSingleton delegate;

	// SPIs for playback
	private List<PlayerFeatures> listeners;

	/**
	 * Holder idiom: the JVM initializes this class, and so builds the facade, exactly once, on the
	 * first getInstance call. If the constructor throws, that call and every later one fail with
	 * class-initialization errors.
	 */
	private static class InstanceHolder {
		private final static DeezerFacade INSTANCE = new DeezerFacade();
	}

	// always return constructed singleton
	public static DeezerFacade getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public boolean isShuffleEnabled() {
		 return delegate.isShuffleOn();
	}

	public void cycleRepeatMode() {
		delegate.cycleRepeatMode();
	}

	public void initialize(Context context, Brand brand){
		delegate.initialize(context, brand);
	}

	/**
	 * A DeezerException from the delegate reaches the caller untouched, and the facade itself
	 * stores nothing from the login.
	 */
	public LoginData login(String email, String secretCharSequence) throws DeezerException {
		return delegate.login(email, secretCharSequence);
	}

	/**
	 * Same delegate call as DeezerPlaybackService.getStreamUrl, so both return the same string for
	 * the same key.
	 */
	public String resolveStreamUrl(String streamUrl) {
		return delegate.getStoredPassword(streamUrl);
	}

	/**
	 * The access token, country code, language and user name getters read getContainerId,
	 * getImageUrl, getContainerName and getConfigValue on the delegate.
	 */
	public String getAccessToken(){
		return delegate.getContainerId();
	}

	public String getCountryCode(){
		return delegate.getImageUrl();
	}

	public String getLanguage(){
		return delegate.getContainerName();
	}

	public String getUserName(){
		return delegate.getConfigValue();
	}

	public List<Editorial> getEditorials() {
		 return delegate.getEditorials();
	}

	public FavoritePlaylistDataSet getFavoritePlaylists() throws DeezerException{
		return delegate.fetchFavoritePlaylists();
	}

	/**
	 * Returns the field itself, not a copy. A caller that adds or removes entries changes the list
	 * every later caller sees.
	 */
	public List<PlayerFeatures> getCapabilities() {
		return listeners;
	}

	public Artist getArtist() {
		return delegate.getCurrentArtist();
	}

	public Radio getRadio() {
		 return delegate.getCurrentRadio();
	}

	public Track getTrack() {
		 return delegate.getCurrentTrack();
	}

	public DeezerRadioMode getRadioMode() {
		 return delegate.getRadioType();
	}

	public TrackDataSet getTrackDataSet() {
		return delegate.getQueuedTracks();
	}

	public int getTrackCount() {
		 return delegate.getQueueIndex();
	}

	public List<RadioCategory> getRadioCategories(){
		return delegate.getRadioCategories();
	}

	public RepeatMode getRepeatMode() {
		 return delegate.getRepeatMode();
	}

	public String getCurrentTitle() {
		return delegate.getContentDescription();
	}

	public int getQueueSize(){
		return delegate.getEditorialCount();
	}

	public long getUserId() {
		return delegate.getUserId();
	}

	public String getUsername() {
		 return delegate.getUsername();
	}

	public int getUserStatus() {
		return delegate.getUserStatus();
	}

	public boolean isLoggedIn() {
		 return delegate.isLoggedIn();
	}

	public boolean isArtistMode() {
		 return delegate.isArtistMode();
	}

	/**
	 * The delegate is fetched first and never rechecked. If PlayFiDeezerSingleton.getInstance()
	 * returned null, every forwarding method would throw NullPointerException. The capability list
	 * is then filled in a fixed order: radio rules, playback policy, artist session handler.
	 */
	private DeezerFacade() {
		delegate = PlayFiDeezerSingleton.getInstance();
		listeners = new ArrayList<PlayerFeatures>();
		listeners.add(DeezerRadioRules.getInstance());
		listeners.add(DeezerPlaybackPolicy.getInstance());
		listeners.add(DeezerArtistSessionHandler.getInstance());
	}

	public void setPlaybackSource(ZoneId zone) {
		delegate.reportState(zone);
	}

	public FileCheckError startPlayback(ZoneId zone) throws DeezerException {
		 return delegate.startUserRadio(zone);
	}

	public MediaSourceType getPlaybackType() {
		 return delegate.getCurrentSource();
	}

	/**
	 * Offset-only pagers pass the offset on as is. No range check happens here, and each may throw
	 * DeezerException.
	 */
	public AlbumDataSet getAlbumDataSet(int offset) throws DeezerException {
		return delegate.fetchFavoriteAlbums(offset);
	}

	public ArtistDataSet getArtistDataSet(int offset) throws DeezerException {
		return delegate.fetchArtists(offset);
	}

	public RadioDataSet getRadioDataSet(int offset) throws DeezerException {
		return delegate.fetchRadios(offset);
	}

	public boolean logout(Activity activity) {
		return delegate.logout(activity);
	}

	/**
	 * Offset and limit go to the delegate unchanged. Unlike the offset-only pagers above, these
	 * paged calls declare no DeezerException.
	 */
	public TrackDataSet getTracksPage(int offset, int limit) {
		return delegate.fetchRecommendedTracks(offset, limit);
	}

	public TrackDataSet searchTracks(String criteria, int limit) {
		return delegate.searchTracks(criteria, limit);
	}

	public void setShuffle(boolean shuffle) {
		delegate.setShuffle(shuffle);
	}

	public List<SearchTerm> getQueueItems(){
		return delegate.getFavorites();
	}

	public TrackDataSet getPlaylistTracks(long playlistId, int offset, int limit) {
		return delegate.fetchPlaylistTracks(playlistId, offset, limit);
	}

	public void setRepeatMode(RepeatMode mode) {
		delegate.setRepeatMode(mode);
	}

	public TrackDataSet getAlbumTracks(long albumId, int offset, int limit) {
		return delegate.fetchArtistTracks(albumId, offset, limit);
	}

	public ArtistDataSet getSimilarArtists(long artistId, int limit) {
		 return delegate.fetchRelatedArtists(artistId, limit);
	}

	/**
	 * All seven arguments pass through in order. Position, repeat, shuffle and clear are
	 * interpreted only by the delegate, whose FileCheckError is returned.
	 */
	public FileCheckError playTracks(List<Track> trackList, ContainerInfo source, int position, boolean repeat, boolean shuffle, ZoneId zone, boolean clear) {
		return delegate.playTracks(trackList, source, position, repeat, shuffle, zone, clear);
	}

	public AlbumDataSet getArtistAlbums(long artistId, int limit) {
		return delegate.fetchArtistAlbums(artistId, limit);
	}

	public PlaylistDataSet getUserPlaylists(int limit) {
		return delegate.fetchPlaylists(limit);
	}

	public FileCheckError playTrackById(int trackId, ZoneId zone) {
		return delegate.playQueueItem(trackId, zone);
	}

	public ArtistDataSet getArtistsPage(int limit) {
		return delegate.fetchTopArtists(limit);
	}

	/**
	 * Favorites calls pair the id with a DeezerContentType. Add and contains may throw
	 * DeezerException; remove declares none.
	 */
	public boolean removeFromFavorites(long itemId, DeezerContentType entityType) {
		 return delegate.removeFromFavorites(itemId, entityType);
	}

	/**
	 * No type check happens here. The object reaches playItem as it is.
	 */
	public FileCheckError playObject(Object item, ZoneId zone) throws DeezerException {
		return delegate.playItem(item, zone);
	}

	public ArtistDataSet searchArtists(String term, int limit) {
		 return delegate.searchArtists(term, limit);
	}

	public FileCheckError playRadio(Radio radio, ZoneId zone) throws DeezerException {
		return delegate.playRadio(radio, zone);
	}

	public boolean containsInCollection(long itemId, DeezerContentType entityType) throws DeezerException {
		return delegate.containsInCollection(itemId, entityType);
	}

	public FileCheckError playArtist(Artist artist, ZoneId zone) throws DeezerException {
		 return delegate.playArtistRadio(artist, zone);
	}

	public boolean removeTrackFromPlaylist(long trackId, long playlistId) {
		 return delegate.removeTrackFromPlaylistById(trackId, playlistId);
	}

	public TrackDataSet getTracksByQuery(String query) {
		 return delegate.searchTrackList(query);
	}

	public Playlist getPlaylist(String location) {
		 return delegate.fetchPlaylist(location);
	}

	public void setPreference(String key, String value) {
		delegate.startBackgroundLoad(key, value);
	}

	public void refreshSession() {
		delegate.refreshUserData();
	}

	public TrackDataSet getFavoriteTracks(long albumId, int offset, int limit) {
		 return delegate.fetchAlbumTracks(albumId, offset, limit);
	}

	public TrackDataSet getTopTracks(int offset, int limit) {
		 return delegate.fetchChartTracks(offset, limit);
	}

	public AlbumDataSet getChartAlbums(long userId, int limit) {
		 return delegate.fetchAlbumsByArtist(userId, limit);
	}

	public AlbumDataSet getNewReleases(int limit) {
		return delegate.fetchChartAlbums(limit);
	}

	public AlbumDataSet searchAlbums(String criteria, int limit) {
		 return delegate.searchAlbums(criteria, limit);
	}

	public Artist getArtistById(long artistId) {
		 return delegate.fetchArtist(artistId);
	}

	/**
	 * Calls appendTracks. The facade clears nothing before passing the list and zone on.
	 */
	public void setQueue(List<Track> trackList, ZoneId zone) {
		delegate.appendTracks(trackList, zone);
	}

	public boolean addToFavorites(long itemId, DeezerContentType entityType) throws DeezerException {
		 return delegate.addToFavorites(itemId, entityType);
	}

	public boolean addTrackToPlaylist(long itemId, long parentFolderId) {
		 return delegate.addTrackToPlaylist(itemId, parentFolderId);
	}

	/**
	 * Takes the Playlist object itself, unlike the id-based playlist calls above.
	 */
	public boolean deletePlaylist(Playlist playlist) {
		return delegate.deletePlaylist(playlist);
	}
}
