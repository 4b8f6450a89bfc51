package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerControl;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Core middleware layer for the Sirius XM service.
 * It delegates playback control and account navigation to the Sirius XM player.
 * <p>
 * Use the {@link #getInstance()} method to obtain an instance.</p>
 *
 * @see PlayerControl
 */
public class SiriusXmManager {

    /**
     * Core listeners registered by this manager.
     */
    private List<PlayerFeatures> listeners;

    /**
     * Sirius XM media player. Used for interacting with the Sirius XM backend.
     */
    private SiriusXmPlayer manager;

    /**
     * Static Holder class for lazily instantiating and providing access to the singleton SiriusXmManager instance.
     */
    private static class InstanceHolder {
        /**
         * SiriusXmManager singleton instance.
         */
        private static final SiriusXmManager instance = new SiriusXmManager();
    }

    /**
     * Public access method to retrieve an instance of the SiriusXmManager singleton.
     *
     * @return The SiriusXmManager singleton instance.
     */
    public static SiriusXmManager getInstance() {
        // Created lazily through the holder class, once, on the first call.
        return InstanceHolder.instance;
    }

    /**
     *  Retrieves the zone list.
     */
    public List<DeviceGroup> getZoneList() {
        return manager.getZoneList();
    }

    /**
     * @return The primary {@link DeviceGroup}.
     */
    public DeviceGroup getPrimaryZone() {
        return manager.getPrimaryZone();
    }

    /**
     * SiriusXMExceptions from the player propagate unchanged, and no method in this class catches
     * them.
     */
    public ContentDataSet getContentData() throws SiriusXMException {
        return manager.getChannelListing2();
    }

    public String getSupportPhoneUrl() {
        return manager.getSupportPhoneUrl();
    }

    /**
     *  Gets the category listing.
     * @return The current categories dataset.
     */
    public CategoryDataSet getCategoryData() throws SiriusXMException {
        return manager.getCategoryListing();
    }

    public int getOffsetSeconds() {
        return manager.getOffsetSeconds();
    }

    public String getTrackTitle() {
        return manager.getTrackTitle();
    }

    public String getRegionCode() {
        return manager.getUserId();
    }

    public FileCheckError playCurrentChannel() {
        return manager.playCurrentChannel();
    }

    public boolean registerUser() throws SiriusXMException {
        return manager.registerUser();
    }

    public boolean isLoggedIn() {
        return manager.isLoggedIn();
    }

    public boolean hasError() {
        return manager.hasError();
    }

    public boolean hasCredentials() {
        return manager.hasCredentials();
    }

    public boolean isPlaybackTimedOut() {
        return manager.isSessionActive();
    }

    public boolean isChannelPrepared() {
        return manager.isChannelPrepared();
    }

    public boolean isProductionServer() {
        return manager.isProductionServer();
    }

    public boolean isDataReady() {
        return manager.isDataReady();
    }

    public boolean isPaused() {
        return manager.isPaused();
    }

    public void refresh() {
        manager.startWorker();
    }

    public void reset() {
        manager.pausePlayback();
    }

    public void releaseSession() {
        manager.releaseStream();
    }

    public void resetSession() {
        manager.stopPlayback();
    }

    public void migrateLikes() throws SiriusXMException {
        manager.migrateLikes();
    }

    /**
     * @param appContext The application {@link Context} which is available after the application has been initialized.
     * @param deviceGroup    The deviceGroup the media player will target.
     */
    public void initialize(Context appContext, DeviceGroup deviceGroup) {
        manager.initialize(appContext, deviceGroup);
    }

    public void sendDisplayUpdate(ZoneId zoneID) {
        manager.sendDisplayUpdate(zoneID);
    }

    public String getAlbumTitle() {
        return manager.getAlbumTitle();
    }

    public AODShowDataSet getAodShowData(String channelId) throws SiriusXMException {
        return manager.getShowDataSet(channelId);
    }

    public String getArtistName() {
        return manager.getArtistName();
    }

    /**
     * Gets the current player state.
     *
     * @return The current player state.
     */
    public MediaSourceType getPlaybackSource() {
        return manager.getPlaybackSource();
    }

    /**
     * @return The most recent error.
     */
    public SiriusXMException getError() {
        return manager.getError();
    }

    /**
     * @return The lineup's update frequency in milliseconds.
     */
    public long getUpdateFrequencyMillis() {
        // getServerTime below is the method that reads the player's getPlaybackPosition.
        return manager.getUpdateFrequencyMillis();
    }

    /**
     * @return The duration.
     */
    public long getDuration() {
        return manager.getSessionTime();
    }

    /**
     * @return The current {@link ZoneId}.
     */
    public ZoneId getZone() {
        return manager.getZone();
    }

    public Object getCurrentContent() {
        return manager.getCurrentContent();
    }

    public CategoryDataSet getFavoriteChannelsDataSet() throws SiriusXMException {
        return manager.getFavoriteChannelsDataSet();
    }

    public ChannelDataSet getFavoriteChannels() throws SiriusXMException {
        return manager.getFavoriteChannels();
    }

    public AODShowDataSet getAodShowDataSet() throws SiriusXMException {
        return manager.getAodShowDataSet();
    }

    public String getForgotPasswordUrl() {
        return manager.getForgotPasswordUrl();
    }

    public String getFreeTrialUrl() {
        return manager.getFreeTrialUrl();
    }

    public CategoryDataSet getCategoryUpdates() throws SiriusXMException {
        return manager.getBroadcastCategories();
    }

    public ContentDataSet getContentUpdates() throws SiriusXMException {
            return manager.getCategoriesDataSet();
    }

    public ChannelDataSet getAllChannels() throws SiriusXMException {
        return manager.getAllChannels();
    }

    public ResponseCallback getStatusListener() {
        return manager.getStatusListener();
    }

    public long getServerTime() {
        return manager.getPlaybackPosition();
    }

    /**
     *  Gets a list of the listeners.
     */
    public List<PlayerFeatures> getCapabilities() {
        // Returns the internal list itself, not a copy, so changes made by callers alter the
        // registered listeners.
        return listeners;
    }

    public LiveType getLiveType() {
        return manager.getPlaybackType();
    }

    public int getLiveOffset() {
        return manager.getLiveOffset();
    }

    public ChannelDataSet getRecommendedChannels()  throws SiriusXMException {
        return manager.getRecommendedChannels();
    }

    /**
     * Registers the status callback.
     *
     * @param callbacks Object implementing the {@link ResponseCallback} callback methods.
     */
    public void addResponseCallback(ResponseCallback callbacks) {
        // getStatusListener returns whatever the player then holds.
        manager.setStatusListener(callbacks);
    }

    public String getAlbumArtUrl() {
        return manager.getAlbumArtUrl();
    }

    public UserLikeDataSet removeLike(LikeInfo payload) throws SiriusXMException {
        return manager.removeLike(payload);
    }

    public CategoryDataSet getCategoryById(String categoryId) throws SiriusXMException {
        // Always passes false as the second argument of getCategoryDataSet.
        return manager.getCategoryDataSet(categoryId, false);
    }

    public boolean isFavorite(String assetId, AssetType assetType) throws SiriusXMException {
        return manager.isFavorite(assetId, assetType);
    }

    public ChannelDataSet getChannelsForCategory(String categoryKey) throws SiriusXMException {
        return manager.getChannelsForCategory(categoryKey);
    }

    public CategoryDataSet getPrimaryCategories() throws SiriusXMException {
        return manager.getChannelCategories();
    }

    public FavoriteDataSet removeFavorite(String channelId) throws SiriusXMException {
        return manager.removeFavorite(channelId);
    }

    /**
     *
     * @param sourceZone	The source {@link DeviceGroup}.
     * @param zones			The other {@link DeviceGroup}s.
     *
     */
    public void setZones(DeviceGroup sourceZone, List<DeviceGroup> zones) {
        manager.setZones(sourceZone, zones);
    }


    public void setPaused(boolean paused) {
        manager.setPaused(paused);
    }


    public void setContinueListeningCallback(SXMContinueListeningCallback callback) {
        manager.requestContinueListening(callback);
    }

    public PlayedState getPlayedState(int episodeId) {
        return manager.getPlayedState(episodeId);
    }

    /**
     *  Constructs a new SiriusXmManager instance.
     */
    private SiriusXmManager() {
        // Core listeners are registered in a fixed order, SiriusXmSource first, then
        // PlayFiSiriusXMPlaybackSource.
        listeners = new ArrayList<>();
        manager = SiriusXmPlayer.getInstance();

        // Core Listeners
        listeners.add(SiriusXmSource.getInstance());
        listeners.add(PlayFiSiriusXMPlaybackSource.getInstance());
    }

    public LoginDataSet login(String username, String password) throws SiriusXMException {
        return manager.login(username, password);
    }

    public void logout() {
        // Only the player's session cache is touched; the listeners registered in the constructor
        // stay in the list.
        manager.clearSessionCache();
    }

    /**
     * Paging and filter arguments, including resetData, reach fetchContentDataSet unchanged.
     */
    public ContentDataSet fetchContent(int eventIdx, int eventCount, String eventType, String dataset, String channelId, boolean resetData) throws SiriusXMException {
        return manager.fetchContent(eventIdx, eventCount, eventType, dataset, channelId, resetData);
    }

    public RecommendedDataSet fetchRecommendations(String assetId, AssetType assetType) throws SiriusXMException {
        return manager.getRecommendations(assetId, assetType);
    }

    public FavoriteDataSet addFavorite(String likeType) throws SiriusXMException {
        return manager.addFavorite(likeType);
    }

    public UserLikeDataSet addLike(LikeInfo likeInfo) throws SiriusXMException {
        return manager.addLike(likeInfo);
    }

    public String getStoredGuid(AssetType assetType) {
        return manager.getStoredGuid(assetType);
    }

    public void selectChannel(Channel channel) {
        manager.updateChannelShow(channel);
    }
    /**
     * Start live playback of the selected channel.
     * @param channel   the {@link Channel} to play
     * @param zoneId    the zone to play into
     */
    public FileCheckError playChannel(Channel channel, ZoneId zoneId) throws SiriusXMException {
        // Failures surface either as the returned FileCheckError or as a thrown SiriusXMException.
        return manager.playChannelLive(channel, zoneId);
    }

    /**
     * Plays an on demand episode.
     *
     * @param episode	the episode to play
     * @param zoneID	the zone to play into
     */
    public FileCheckError playEpisode(Episode episode, ZoneId zoneID) throws SiriusXMException {
        return manager.playEpisode(episode, zoneID);
    }

    /**
     *
     * @param zoneId    the zone to play into
     */
    public FileCheckError playLiveStream(ZoneId zoneId) {
        return manager.replayCurrentChannel(zoneId);
    }

    /**
     * Checks that a DeviceGroup is supported by Sirius XM
     * @param deviceGroup Device group to be checked
     * @return True if group is supported
     */
    public boolean isItemAllowed(DeviceGroup deviceGroup)
    {
        // The group is passed as is, null included, unlike the adapter's onDeviceSelected, which
        // returns false for null.
        return manager.isZoneSupported(deviceGroup);
    }
}
