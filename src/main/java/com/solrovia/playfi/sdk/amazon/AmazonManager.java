/*
 * Public entry point to the Amazon music integration. It is a lazily created singleton that
 * forwards nearly every call to the shared AmazonMusicManager and returns that manager's results
 * unchanged. initialize hands the Context to that manager. The only state kept here is the list of
 * player feature sources, built once in the constructor.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 Class that represents the Amazon Music Service.
 */
@SuppressWarnings({"unused", "WeakerAccess", "BooleanMethodIsAlwaysInverted", "UnusedReturnValue"})
public class AmazonManager {


    // Passes the caller's AtomicReference through, which lets the service hand back a second value
    // besides the returned string.
    public String parseChunkPath(String path, AtomicReference<String> response) {
        return service.parseChunkPath(path, response);
    }

   public String getNaturalBrowsePath(Playable playable){
       return service.getNaturalBrowsePath(playable);
   }

   public String buildPresetExtras(MediaSourceType mediaSourceType, TrackInstance presetTrack, String contextName){
       return service.buildPresetExtras(mediaSourceType, presetTrack, contextName);
   }

    public boolean canToggleShuffle(){
        return service.canToggleShuffle();
    }

    public int getCurrentIndex(){
        return service.getQueueIndex();
    }

    public TrackInstance getCurrentTrack(){
        return service.getNowPlaying();
    }

    public boolean isShuffleActive(){
        return service.isShuffleActive();
    }

    public boolean isNowPlayingThumbsDown(){
        return service.isNowPlayingThumbsDown();
    }

    public boolean isNowPlayingThumbsUp(){
        return service.isNowPlayingThumbsUp();
    }

    public boolean isEnabled() throws AmazonException{
        return service.isSessionReady();
    }

    // The JVM initializes SingletonHolder once, on first access, so the single AmazonManager and
    // its service lookup are created lazily and only once, even with concurrent callers.
    public static AmazonManager getInstance(){
        return SingletonHolder.INSTANCE; 
    }

    public Playable getCurrentPlayable(){
        return service.getCurrentPlayable();
    }

    /**
     * Gets the current playback position.
     * @return the current position.
     */
    public long getPosition() {
        return service.getPlayerTime();
    }

    public RepeatMode getRepeatMode(){
        return service.getRepeatMode();
    }

    /**
     * Gets the current playback {@link MediaSourceType}.
     *
     * @return the current audio source type being played from
     */
    public MediaSourceType getSourceType() {
        return service.getAudioSource();
    }

    public void reportUserInactive(boolean isInactive) {
        service.reportUserInactive(isInactive);
    }

    // Both values go to setConfigType. Nothing is kept here, so getEnvironment reads back whatever
    // the service holds.
    public void setEnvironment(AmazonConfig.Environment2 environment2, String customEnvironment){
        service.setConfigType(environment2, customEnvironment);
    }

    public AmazonConfig.Environment2 getEnvironment(){
        return service.getConfigType();
    }

    public void setShuffleNeeded(boolean shuffle){
        service.setShuffleNeeded(shuffle);
    }

    public void setShuffle(boolean shuffle){
        service.setMediaSessionActive(shuffle);
    }

    public void sendTrackReport(String pathWithParameters) throws AmazonException {
        service.sendTrackReport(pathWithParameters);
    }

    public void setRepeatMode(RepeatMode repeatMode){
        service.setRepeatMode(repeatMode);
    }

    public String getBrowseContextId(){
        return service.getContextName();
    }

    // Converts both enums to their integer codes and passes false as the service's fourth
    // argument. A null command or reason throws NullPointerException here, before the service is
    // reached.
    public void reportPlayback(TransportCommand command, PlayChangeReason playChangeReason, String element, long position){
        service.sendPlaybackReport(command.getCode(), playChangeReason.getCode(), element, false, position);
    }

    public BrowseSuperSet browseNaturalTrack(Playable playable){
        return service.browseNaturalTrack(playable);
    }

    public BrowseSuperSet browseShuffleTrack(Playable playable){
        return service.browseShuffleTrack(playable);
    }

    public boolean isInitialized() {
        return service.isMediaSessionActive();
    }

    public void releasePlayer() {
        service.releasePlayer();
    }

    public void reinitialize() {
        service.reinitialize();
    }

    public void reportSdkVersion(ZoneId zoneId) {
        service.reportSdkVersion(zoneId);
    }

    /**
     * Gets the {@link ZoneId} Amazon plays to.
     *
     * @return the {@link  ZoneId} representing the current playback controller
     */
    public ZoneId getZone() {
        return service.getZone();
    }

    /**
     * Gets the currently set {@link StreamingQualityEnum}.
     *
     * @return the {@link StreamingQualityEnum} representing the current audio quality being set
     */

    public StreamingQualityEnum getStreamingQuality() {
        return service.getStreamingQuality();
    }

    /**
     * Sets the {@link StreamingQualityEnum} of Amazon audio to be played.
     *
     * @param streamingQuality the desired {@link StreamingQualityEnum}
     */
    public void setStreamingQuality(StreamingQualityEnum streamingQuality) {
        service.setStreamingQuality(streamingQuality);
    }

    /**
     * Browses the content at the given path.
     *
     * @return the {@link BrowseSuperSet} for the given path.
     */
    public BrowseSuperSet browseContent(String path, String filter, String presetId) throws AmazonException{
        // Always passes false as browse2's third argument; path, filter and presetId go through
        // unchanged.
        return service.browse2(path, filter, false, presetId);
    }

    public void setLibraryId(String trackId) {
        service.setLibraryId(trackId);
    }

    public void toggleRepeatMode(){
        service.cycleRepeatMode();
    }

    public void toggleShuffleMode(){
        service.toggleShuffle();
    }

    // shouldShuffleList goes straight to playRadio, and its FileCheckError result is returned as
    // is.
    public FileCheckError startPlayback(Playable playable, ZoneId zoneId, boolean shouldShuffleList, ContainerInfo2 containerInfo2) throws AmazonException{
        return service.playRadio(playable, zoneId, shouldShuffleList, containerInfo2);
    }

    public FileCheckError playPlayable(Playable playable, ZoneId zoneId, ContainerInfo2 containerInfo2) throws AmazonException{
        return service.playRadioStation(playable, zoneId, containerInfo2);
    }

    /**
     * Register a callback object to be notified of updates to the access token.
     * @param callback an {@link AmazonAuthCallback} callback object
     */
    public void registerAuthCallback(AmazonAuthCallback callback) {
        // Nothing is stored here, so each registration makes its own authorize call with the given
        // callback.
        service.authorize(callback);
    }

    // The callback is handed to requestAutoAccessToken; this class keeps no registry to remove it
    // from.
    public void unregisterAuthCallback(AmazonAuthCallback callback) {
        service.requestAutoAccessToken(callback);
    }

    public boolean isPlaybackActive() {
        return service.validateAccessToken();
    }

    public boolean hasPendingRefresh() {
        return service.isLoggedIn();
    }

    // Performs a service logout, the same call AccessTokenExpiredHandler makes when it receives an
    // expired-token message.
    public void refreshAccessToken() {
        service.logout();
    }

    /**
     * Sends a rating for the given track.
     *
     * @param trackRatingEnum The rating to send.
     * @param trackInstance The track being rated.
     */
    public TrackRatingResponse rateTrack(TrackRating trackRatingEnum, TrackInstance trackInstance) throws AmazonException{
        return service.rateTrack(trackRatingEnum, trackInstance);
    }

    public void addRecentSearch(String term, String guid) {
        service.addSearchTermAsync(term, guid);
    }

    public boolean isThumbsDown(String trackTag) {
        return service.isThumbsDown(trackTag);
    }

    public List<SearchTerm> getSearchHistory(String searchTerm) {
        return service.getPlaylistItems(searchTerm);
    }

    // Returns the internal list itself, so callers see, and can change, the two entries added in
    // the constructor.
    public List<PlayerFeatures> getCapabilities() {
        return sources;
    }

    public String getUserName() {
        return service.getUserName();
    }

    public boolean isThumbsUp(String trackTag) {
        return service.isThumbsUp(trackTag);
    }

    public ContainerInfo2 getContainerInfo() {
        return service.getBrowseContext();
    }

    public boolean setMacAddress(String macId) {
        return service.setMacAddress(macId);
    }

    // Filled once in the constructor, with AmazonTrackControl first and AmazonRadioSource second;
    // getCapabilities exposes that order.
    private final List<PlayerFeatures> sources = new ArrayList<>();
    private final AmazonMusicManager service;

    // Field initializers run before this body, so sources already exists when it is filled.
    // AmazonMusicManager.getInstance is resolved once here, and the result is used for every later
    // call.
    private AmazonManager() {
        this.service = AmazonMusicManager.getInstance();
        this.sources.add(AmazonTrackControl.getInstance());
        this.sources.add(AmazonRadioSource.getInstance());
    }

    private static class SingletonHolder {
        private static final AmazonManager INSTANCE = new AmazonManager();
    }

    // The Context is not kept here. It goes straight to service.initialize, and any
    // AmazonException from it propagates to the caller.
    public void initialize(Context context) throws AmazonException {
        service.initialize(context);
    }


}
