package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton that provides high-level access to the Radio.com feature set.
 */

public class RadioDotComSingleton {
    /**
     * This list is filled once in the constructor, station session first and podcast session
     * second. getCapabilities returns the list itself, so a change made by any caller is seen by every
     * later caller.
     */
    private final List<PlayerFeatures> players = new ArrayList<>();
    private final HttpClient service;
    /**
     * This runs exactly once, when SingletonHolder is first initialized, and it also obtains both
     * session singletons at that point.
     */
    private RadioDotComSingleton() {
        service = HttpClient.getInstance();
        players.add(StationSession.getInstance());
        players.add(PodcastSession.getInstance());
    }

    /**
     * Fetch the {@link Episode} the {@link RadioDotComSingleton} is currently playing.
     * @return the currently playing {@link Episode}.
     */
    public Episode getNowPlayingEpisode() {
        return this.service.getEpisode();
    }
    /**
     * <p>Retrieve the {@link Station} the {@link RadioDotComSingleton} is currently playing.</p>
     *
     * @return the currently active {@link Station}.
     */
    public Station getNowPlayingStation() {
        return service.getStation();
    }

    /**
     * The JVM initializes this holder class at most once and makes other threads wait for it.
     * Construction is therefore deferred until the first getInstance call and yields a single
     * instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final RadioDotComSingleton instance = new RadioDotComSingleton();
    }
    public static RadioDotComSingleton getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * Retrieves an {@link EpisodeDataSet} using {@link PlayFiRadioDotComSDKJNI}.
     * @param offset used for pagination of episode data set, specifies the starting integer offset of episode data set.
     * @param count specifies the max number of entities to be returned.
     * @param categories List of category ids used to filter the results.
     * @return an {@link EpisodeDataSet} object from {@code offset} to {@code offset + count}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public EpisodeDataSet getEpisodes(int offset, int count, int[] categories) throws RadioDotComException {
        return this.service.fetchEpisodes(offset, count, categories);
    }

    /**
     * Retrieves list of available markets using {@link PlayFiRadioDotComSDKJNI}.
     * @return list of {@link MarketDataSet} entities available.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public MarketDataSet getMarkets() throws RadioDotComException {
        return this.service.getMarketData();
    }

    /**
     * Returns a list of {@link PlayerFeatures} that can be used to control 'Now Playing' functions for content requested in the RadioDotComSingleton.
     */
    public List<PlayerFeatures> getCapabilities() {
        return this.players;
    }

    /**
     * Convenience method to allow fetching of an {@link Episode} by {@code episodeID}.
     * @param episodeID the episodeID of the requested {@link Episode}.
     * @return the requested {@link Episode}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public Episode getEpisodeByID(int episodeID) throws RadioDotComException {
        return this.service.fetchEpisode(episodeID);
    }

    /**
     * Convenience method to allow fetching of a {@link Station} by {@code stationID}.
     * @param stationID the stationID of the requested {@link Station}.
     * @return the requested {@link Station}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public Station getStationByID(int stationID) throws RadioDotComException {
        return this.service.fetchStation(stationID);
    }

    /**
     * Convenience method to allow fetching of a list of {@link GenreDataSet} entities.
     * @param offset specifies the starting integer offset of return data set.
     * @param count specifies the number of return data entities.
     * @return the requested {@link GenreDataSet}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public GenreDataSet getGenres(int offset, int count) throws RadioDotComException {
        return this.service.fetchGenres(offset, count);
    }

    /**
     * This uses the same offset and count paging as getGenres. The categories and formats arrays
     * are forwarded unchanged to the service.
     */
    public StationDataSet getStations(int offset, int count, int[] categories, int[] formats) throws RadioDotComException {
        return this.service.fetchStations(offset, count, categories, formats);
    }

    /**
     * Convenience method to allow searching for markets by {@code count} and {@code offset} values.
     * @param offset specifies the starting integer offset of return data set.
     * @param count specifies the number of return data entities.
     * @param sortBy properties that determine the sort order.
     * @return the requested {@link MarketDataSet}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public MarketDataSet searchMarkets(int offset, int count, String[] sortBy) throws RadioDotComException {
        return this.service.fetchMarkets(offset, count, sortBy);
    }

    /**
     * Convenience method to allow fetching of a list of {@link CategoryDataSet} entities.
     * @param offset specifies the starting integer offset of return data set.
     * @param count specifies the number of return data entities.
     * @return the requested {@link CategoryDataSet}.
     * @throws RadioDotComException if an error occurs during the fetch.
     */
    public CategoryDataSet getPodcastCategories(int offset, int count) throws RadioDotComException {
        return this.service.fetchCategories(offset, count);
    }
    /**
     * This uses the same offset and count paging as getGenres. The categories and sortBys arrays
     * are forwarded unchanged to the service.
     */
    public PodcastDataSet getPodcasts(int offset, int count, int[] categories, int[] sortBys) throws RadioDotComException {
        return this.service.fetchPodcasts(offset, count, categories, sortBys);
    }

    /**
     * Convenience method to start playing a {@link Station} on the {@link ZoneId} {@code zone}.
     * @param station to start playing.
     * @param zone where {@code station} should be played.
     * @return a {@link FileCheckError} related to the {@code station}, which should be checked after this method successfully returns.
     */
    public synchronized FileCheckError startStationPlayback(Station station, ZoneId zone) {
        // The two playback starters and addListener all synchronize on this singleton, so they
        // never interleave with one another. The fetch and getter methods take no lock.
        return this.service.playStation(station, zone);
    }

    /**
     * Convenience method to start playing an {@link Episode} on the {@link ZoneId} {@code zone}.
     * @param episode to start playing.
     * @param zone where {@code episode} should be played.
     * @return a {@link FileCheckError} related to the {@code episode}, which should be checked after this method successfully returns.
     */
    public synchronized FileCheckError startEpisodePlayback(Episode episode, ZoneId zone) {
        return this.service.playEpisode(episode, zone);
    }

    /**
     * Convenience method that adds a {@code callback} to the underlying {@link HttpClient}.
     * @param callback that is notified of state changes.
     */
    public synchronized void addListener(PlaybackCallback callback) {
        // This lock is held on this singleton, while ShutdownTask locks the service object. The
        // two therefore do not order this registration against a shutdown clearing the callback.
        this.service.setCallback(callback);
    }

    /**
     * Convenience method to fetch the most recently retrieved {@link CurrentEventData}.
     * @return the most recently retrieved {@link CurrentEventData} object.
     */
    public CurrentEventData getCurrentEventData() {
        // MetadataUpdateTask stores each newly seen event through setCurrentEventData on the same
        // service.
        return this.service.getCurrentEventData();
    }

    /**
     * Despite its name, this passes the zone to bindController and registers no callback.
     */
    public void setPlaybackListener(ZoneId controller) {
        this.service.bindController(controller);
    }

}
