/*
 * Gives callers one shared entry point to the KKBOX service. It is a lazily built singleton whose
 * methods, except getCapabilities, pass their arguments unchanged to the PlayFiKKBoxSingleton
 * instance fetched in the constructor, then return its result or let its KKBoxException through.
 * The manager holds no state of its own besides that reference and a list of two capability
 * objects. Login, queue, shuffle and repeat state all live in the service, so every caller sees
 * the same values. Several methods forward to a service method with a different name, so the
 * delegate call, not the manager's method name, decides what runs.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 *  This class is the object used by other classes to access Kkbox Api.
 */

public class KkboxManager {

    /**
     * Final and filled only in the constructor; getCapabilities hands out this list object itself,
     * not a copy.
     */
    private final List<PlayerFeatures> providers = new ArrayList<>();
    private final PlayFiKKBoxSingleton kkboxService;

    /**
     * Static method for accessing a KkboxManager singleton instance
     * @return a KkboxManager singleton instance for external use
     */
    public static KkboxManager getInstance() {
        // The JVM initializes InstanceHolder on the first call here, so the manager and its
        // service lookup are built lazily and every call returns the same object.
        return InstanceHolder.instance;
    }

    /**
     * Asks the service to start a login for the given zone; nothing is stored on the manager.
     */
    public void registerListener(final ZoneId zoneId){
        kkboxService.requestLogin(zoneId);
    }

    public boolean removeStation(String stationId){
        return kkboxService.removeStation(stationId);
    }

    public StationDataSet getStationData(String id){
        return kkboxService.getStationsByCategory(id);
    }

    public StationDataSet getStations() {
        return kkboxService.getStations();
    }

    public String getKkboxPackageName(){
        return kkboxService.getAppId();
    }

    /**
     * Limit and offset reach the service unchecked, so any range rule on them is the service's.
     */
    public KkboxStationSelection getPagedResult(int limit, int offset) throws KKBoxException {
        return kkboxService.getStationPage(limit, offset);
    }

    public PlaylistDataSet getPlaylists() throws KKBoxException{
        return kkboxService.getPlaylists();
    }

    public Station getStation() {
        return kkboxService.getCurrentStation();
    }

    public Track getTrack(){
        return kkboxService.getCurrentTrack();
    }

    /**
     * Reports the service's queue index, not a time offset within the current track.
     */
    public int getPlaybackPosition(){
        return kkboxService.getQueueIndex();
    }

    public String getTracksProvider(){
        return kkboxService.getCurrentTracksProvider();
    }

    public RepeatMode getRepeatMode(){
        return kkboxService.getRepeatMode();
    }

    public String getUsername(){
        return kkboxService.getUsername();
    }

    public boolean isEntered(){
        return kkboxService.isEntered();
    }

    public boolean isLoggedIn(){
        return kkboxService.isLoggedIn();
    }

    public void logout() throws KKBoxException {
        kkboxService.logout();
    }

    public boolean isShuffling() {
        return kkboxService.isShuffling();
    }

    public void cycleRepeatMode() {
        kkboxService.cycleRepeatMode();
    }

    private static class InstanceHolder {
		private static final KkboxManager instance = new KkboxManager();
	}

    private KkboxManager() {
        // Assigned first because every public method except getCapabilities delegates to this field.
        this.kkboxService = PlayFiKKBoxSingleton.getInstance();
        // Track capabilities go in before radio capabilities, and getCapabilities exposes them in
        // that order, index 0 then index 1.
        providers.add(KkboxTrackCapabilities.getInstance());
        providers.add(KkboxRadioCapabilities.getInstance());
    }

    public boolean addStation(String stationId, String stationName, String category){
        return kkboxService.addStation(stationId, stationName, category);
    }

    public MediaSourceType getPlayer() {
        return kkboxService.getCurrentSource();
    }

    /**
     * The keyword is passed as the category argument of getPlaylistsByCategory.
     */
    public PlaylistDataSet getPlaylistsByQuery(String keyword, int limit, int offset) throws KKBoxException {
        return kkboxService.getPlaylistsByCategory(keyword, limit, offset);
    }

    public TrackDataSet getTracksBySearch(String keyword, int limit, int offset) throws KKBoxException{
        return kkboxService.getSearchTracks(keyword, limit, offset);
    }

    public boolean isStationSaved(String id){
        return kkboxService.isStationSaved(id);
    }

    public TrackDataSet getTracksByPlaylist(String playlistId, int limit, int offset) throws KKBoxException {
        return kkboxService.getPlaylistTracks(playlistId, limit, offset);
    }

    /**
     * Because the internal list is returned, a caller that adds or removes entries changes what
     * every later caller of this method sees.
     */
    public List<PlayerFeatures> getCapabilities(){
        return providers;
    }

    /**
     * Hands the context and package name to the service's enter method; isEntered later reports
     * the service's own view of that step.
     */
    public void init(Context context, String packageName) {
        kkboxService.enter(context, packageName);
    }

    public AlbumDataSet getAlbums(int limit, int offset) throws KKBoxException{
        return kkboxService.getFeaturedAlbums(limit, offset);
    }

    public TrackDataSet getTracks(int limit, int offset) throws KKBoxException{
        return kkboxService.getRecommendedTracks(limit, offset);
    }

    public PlaylistDataSet getPlaylistPage(int limit, int offset) throws KKBoxException{
        return kkboxService.getPlaylistPage(limit, offset);
    }

    /**
     * Returns the service's user playlists; no separate featured source is used here.
     */
    public PlaylistDataSet getFeaturedPlaylists(int limit, int offset)throws KKBoxException{
        return kkboxService.getUserPlaylists(limit, offset);
    }

    public CategoryDataSet getCategories(int limit, int offset) throws KKBoxException {
        return kkboxService.getCategories(limit, offset);
    }

    /**
     * Passes the id and redirect URI to the service's code exchange and returns the string it
     * produces.
     */
    public String resolveUrl(String id, String redirectUri) throws KKBoxException {
        return kkboxService.exchangeCode(id, redirectUri);
    }

    /**
     * The keyword goes to getArtistAlbums, so results are the albums the service finds for that
     * artist query.
     */
    public AlbumDataSet getAlbumsByQuery(String keyword, int limit, int offset)throws KKBoxException{
        return kkboxService.getArtistAlbums(keyword, limit, offset);
    }

    public PlaylistDataSet getAllPlaylists() throws KKBoxException{
        return kkboxService.getAllPlaylists();
    }

    public TrackPlaylistDataSet getTrackPlaylist(String id)throws KKBoxException{
        return kkboxService.getPlaylistTracksById(id);
    }

    /**
     * Sends the category, limit and offset to the service's getAlbums.
     */
    public AlbumDataSet searchAlbums(String category, int limit, int offset) throws KKBoxException {
        return kkboxService.getAlbums(category, limit, offset);
    }

    /**
     * The pin is passed as the token argument of loginWithToken.
     */
    public LoginDataSet loginWithCode(String pin) throws KKBoxException{
        return kkboxService.loginWithToken(pin);
    }

    public LoginDataSet refreshLogin()throws KKBoxException{
        return kkboxService.refreshLogin();
    }

    /**
     * Returns the service's general category page; no new-release filter is applied in this
     * method.
     */
    public CategoryDataSet getNewReleaseCategories(int limit, int offset) throws KKBoxException {
        return kkboxService.getCategoryPage(limit, offset);
    }

    /**
     * The parameter is sent to getAlbumTracks, so it must be an album id rather than a tag.
     */
    public TrackDataSet getTracksByTag(String albumId, int limit, int offset) throws KKBoxException{
        return kkboxService.getAlbumTracks(albumId, limit, offset);
    }

    /**
     * The art array is forwarded unchanged, so its meaning and any length rules are set by the
     * service.
     */
    public SearchDataSet search(String query, int[] art, int limit, int offset) throws KKBoxException {
        return kkboxService.search(query, art, limit, offset);
    }

    /**
     * Forwards to insertTracks with startIndex, force and shuffle unchanged; the returned
     * FileCheckError comes straight from the service.
     */
    public FileCheckError startTracks(List<Track> tracks, int startIndex, boolean force, ZoneId zoneId, boolean shuffle) {
        return kkboxService.insertTracks(tracks, startIndex, force, zoneId, shuffle);
    }

    public FileCheckError playStation(Station station, ZoneId zoneId) throws KKBoxException {
        return kkboxService.playStation(station, zoneId);
    }

    public void setListener(SessionListener sessionListener) {
        kkboxService.setListener(sessionListener);
    }

    public FileCheckError playTracks(List<Track> tracks, boolean isAutoplay, ZoneId zoneId) {
        return kkboxService.playTracks(tracks, isAutoplay, zoneId);
    }

    public void setShuffle(boolean shuffle){
        kkboxService.setShuffle(shuffle);
    }

    public void setRepeatMode(RepeatMode repeatMode){
        kkboxService.setRepeatMode(repeatMode);
    }
}
