/*
 * Public entry point for DLNA playback, browsing and queue handling. It is a lazily built
 * singleton whose methods forward to the shared DlnaSingleton, which is captured once when the
 * facade is built. Most methods pass their arguments through unchanged. A few call a differently
 * named method: isDlnaSourceActive calls isBusy, clearZoneSettings calls dispatchStatus and
 * browseContent calls browse. Others add fixed arguments or adapt types, such as turning an item
 * array into a list. Listener registration goes straight to the singleton, and the facade keeps no
 * listener of its own.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DlnaFacade {

    /**
     * Filled once, in the constructor, with the DLNA playback handler. getCapabilities returns this
     * same mutable list, so a change made by one caller is seen by every caller.
     */
    private List<PlayerFeatures> players = new ArrayList<>();

    /**
     * Returns the one instance held by InstanceHolder. The JVM builds it on first use of that
     * holder class, so no locking is needed here.
     */
    public static DlnaFacade getInstance() {
        return DlnaFacade.InstanceHolder.instance;
    }

    /**
     * Set by the field initializer, which runs before the constructor body, so every forwarding
     * method uses this same singleton reference.
     */
    private DlnaSingleton service = DlnaSingleton.getInstance();

    /**
     * Private, so getInstance is the only way to obtain a facade. Registers the DLNA playback
     * handler as its only capability.
     */
    private DlnaFacade() {
        players.add(DlnaPlaybackHandler.getInstance());
    }

    public boolean initialize() {
        return service.initialize();
    }

    public boolean isInitialized() {
        return service.isInitialized();
    }

    public void startSdk(Context appContext) {
        service.startSdk(appContext);
    }

    public boolean restartCurrentTrack(ZoneId selectedDeviceId) {
        return service.restartCurrentTrack(selectedDeviceId);
    }

    public boolean isContentModified() {
        return service.isContentModified();
    }

    public MediaServer getStreamingServer() {
        return service.getStreamingServer();
    }

    public List<PlayerFeatures> getCapabilities() {
        return players;
    }

    public String getLastKnownServerUdn() {
        return service.getLastKnownServerUdn();
    }

    public void stopPlayer(ZoneId zoneId) {
        service.stopPlayer(zoneId);
    }

    public boolean isShuffle() {
        return service.isShuffle();
    }

    /**
     * Reports whether the DLNA source is active for a zone by asking the singleton whether it is
     * busy for that zone.
     */
    public boolean isDlnaSourceActive(ZoneId zoneId) {
        return service.isBusy(zoneId);
    }

    public DlnaEventType getServerState() {
        return service.getServerState();
    }

    public void setServerState(DlnaEventType eventType) {
        service.setServerState(eventType);
    }

    public List<ItemId> getPlayQueue() {
        return service.getPlayQueue();
    }

    public FileCheckError goToIndex(int position, ZoneId selectedDeviceId) {
        return service.goToIndex(position, selectedDeviceId);
    }

    /**
     * Forwards url, start and max unchanged to browse. The facade itself does no range check on
     * start or max.
     */
    public BrowseContentSuperSet browseContent(String url, int start, int max) {
        return service.browse(url, start, max);
    }

    public ItemId getCurrentItemId() {
        return service.getCurrentItemId();
    }

    public int getCurrentIndex() {
        return service.getCurrentIndex();
    }

    public RepeatMode getRepeatMode() {
        return service.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        service.setRepeatMode(repeatMode);
    }

    /**
     * Passes shuffle together with a fixed true as the second argument of setShuffleAndRepeat, so
     * callers of the facade cannot choose that flag.
     */
    public void setShuffleAndRepeat(boolean shuffle) {
        service.setShuffleAndRepeat(shuffle, true);
    }

    public void addTracksToNextInQueue(List<SongMetadata> trackList, ZoneId selectedDeviceId) {
        service.addTracksToNextInQueue(trackList, selectedDeviceId);
    }

    /**
     * Clearing zone settings is done only through dispatchStatus on the singleton for the given
     * zone.
     */
    public void clearZoneSettings(ZoneId selectedDeviceId) {
        service.dispatchStatus(selectedDeviceId);
    }

    public void moveQueueItem(int fromIndex, int toIndex) { service.moveQueueItem(fromIndex, toIndex);}

    public ArrayList<MediaServer> refreshMediaServers(boolean onlyWebServers) {
        return service.refreshMediaServers(onlyWebServers);
    }

    public void selectMediaServer(MediaServer server) {
        service.selectMediaServer(server);
    }

    public FileCheckError addTrackToNextInQueue(SongMetadata song, ZoneId zoneId, boolean setQueue) {
        // The raw addTrackToNextInQueue result goes through toPlayerResult before it is returned.
        return service.toPlayerResult(service.addTrackToNextInQueue(song, zoneId, setQueue));
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so later writes to the array
     * show through and the list cannot grow or shrink. A null array throws NullPointerException
     * here.
     */
    public FileCheckError playItems(ItemId[] items, int startIndex, ZoneId zoneId) {
        return service.playTracksAt(Arrays.asList(items), startIndex, zoneId);
    }

    /**
     * Appends each item in array order with the flag set to false. An empty array does nothing, and
     * no per-item result is returned.
     */
    public void addItemsToEndOfQueue(ItemId[] items, ZoneId zoneId) {
        // A null array throws NullPointerException when the loop starts.
        for (ItemId item : items) {
            service.addTrackToEndOfQueue(item, zoneId, false);
        }
    }

    public MediaServer getCurrentServer() {
        return service.getCurrentMediaServer();
    }

    /**
     * Always passes true, the same value DeferredRefreshRunnable passes when it runs.
     */
    public void resetDiscovery() {
        service.resetDiscovery(true);
    }

    /**
     * Hands the cleanup listener to the singleton without keeping a reference to it here.
     */
    public void setEventListener(CleanupListener dispatch){
        service.setEventListener(dispatch);
    }

    public void setPendingCancellable(RefreshListener cancel) {
        service.setPendingCancellable(cancel);
    }

    public void setPlaybackListener(PlaybackChangeListener playbackListener) {
        service.setPlaybackListener(playbackListener);
    }

    public void clearPlayQueue(ZoneId playbackChangeEventZoneId) {
        service.clearPlayQueue(playbackChangeEventZoneId);
    }

    /**
     * Returns the singleton's pair as it is; the facade does not read the SongMetadata or Boolean
     * inside it.
     */
    public androidx.core.util.Pair<SongMetadata, Boolean> removeTrackFromQueue(int index, ZoneId playbackChangeEventZoneId) {
        return service.removeTrackFromQueue(index, playbackChangeEventZoneId);
    }

    public void clearPlaybackListener() {
        service. clearPlaybackListener();
    }

    public void addTrackToIndexInQueue(SongMetadata currentSong, int index, ZoneId selectedDeviceId) {
        service.addTrackToIndexInQueue(currentSong, index, selectedDeviceId);
    }

    public void addTracksToEndOfQueue(List<SongMetadata> trackList, ZoneId selectedDeviceId) {
        service.addTracksToEndOfQueue(trackList, selectedDeviceId);
    }

    public void addTrackToEndOfQueue(SongMetadata track, ZoneId selectedDeviceId) {
        service.addTrackToEndOfQueue(track, selectedDeviceId);
    }

    public void cycleRepeatMode() {
        service.cycleRepeatMode();
    }

    /**
     * Holder for the lazily built instance. Its static field is initialized once, on first access
     * from getInstance.
     */
    private static class InstanceHolder {
        private final static DlnaFacade instance = new DlnaFacade();
    }

}
