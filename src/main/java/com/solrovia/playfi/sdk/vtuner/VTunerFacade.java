/*
 * Public entry point to the vTuner feature: each method forwards to the VtunerController singleton
 * and returns its result or exception unchanged. The facade itself is a lazily created singleton
 * that also keeps a list of the three PlayerFeatures singletons: radio, podcast and automated
 * test. Only the two play methods are synchronized, so they serialise on the facade while all
 * other calls reach the controller unguarded.
 */
package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VTunerFacade {

    /**
     * Filled once in the constructor in the order radio, podcast, automated test. getCapabilities
     * hands out this same list, not a copy.
     */
    private List<PlayerFeatures> playerListeners;

    private VTunerFacade() {
        this.playerListeners = new ArrayList<PlayerFeatures>();
        this.playerListeners.add(VtunerRadioSource.getInstance());
        this.playerListeners.add(VtunerPodcastSource.getInstance());
        this.playerListeners.add(AutomatedTestSession.getInstance());
    }

    public static VTunerFacade getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, because the JVM initialises the holder class lazily
         * and only once.
         */
        private static final VTunerFacade instance = new VTunerFacade();
    }

    /**
     * Instance field initialisers run before the constructor body, so core is set before the
     * listener list is built.
     */
    private VtunerController core = VtunerController.getInstance();


    public void setCallback(VtunerCallback listener) {
        core.setListener(listener);
    }


    public boolean startAutomatedTest(TestStationList sList) {
        return core.startAutomatedTest(sList);
    }


    /**
     * Starts the controller's vTuner session with the given Android context and partner id, and
     * returns its success flag.
     */
    public boolean initialize(Context context, int partnerId) {
        return core.startVtunerSession(context, partnerId);
    }


    public MediaSourceType getSourceType() {
        return core.getPlaybackSource();
    }


    public boolean isTestStationFileAvailable() {
        return core.isTestStationFileAvailable();
    }


    public boolean updatePodcastState() {
        return core.updatePodcastState();
    }


    /**
     * Callers receive the live list, so any change they make is seen by every later caller.
     */
    public List<PlayerFeatures> getCapabilities() {
        return playerListeners;
    }


    public List<Object> fetchCategories(Category2 s)
            throws VtunerException {
        return core.loadCategory(s);
    }


    public VtunerCommonDataSet getPlaybackInfo() {
        return core.buildPlaybackInfo();
    }


    public List<Object> browse(String url, boolean forceRefresh)
            throws VtunerException {
        return core.getDirectoryItems(url, forceRefresh);
    }


    /**
     * Always passes false as the controller's second argument, unlike browse, which lets the
     * caller choose forceRefresh.
     */
    public List<Object> fetchItems(BrowseRequest request)
            throws VtunerException {
        return core.loadDirectory(request, false);
    }


    public VtunerShow getCurrentStationDetails() {
        return core.getCurrentStationDetails();
    }


    public List<Object> search(String request, boolean searchPodcast)
            throws VtunerException {
        return core.loadSearchResults(request, searchPodcast);
    }


    public VtunerStation refreshStation(VtunerStation station)
            throws VtunerException {
        return core.refreshStation(station);
    }


    public boolean isPodcastFavorite(Podcast2 podcast) {
        return core.isPodcastFavorite(podcast);
    }


    public Podcast2 refreshPodcast(Podcast2 podcast)
            throws VtunerException {
        return core.refreshPodcast(podcast);
    }


    public boolean isStationFavorite(VtunerStation vtunerStation) {
        return core.isStationFavorite(vtunerStation);
    }


    public String addFavoriteStation(VtunerStation station) throws VtunerException {
        return core.addFavoriteStation(station);
    }


    public String addFavoritePodcast(Podcast2 favoritePodcast) throws VtunerException {
        return core.addFavoritePodcast(favoritePodcast);
    }


    public String removeFavoriteStation(VtunerStation station) throws VtunerException {
        return core.removeFavoriteStation(station);
    }


    public String removeFavoritePodcast(Podcast2 podcast) throws VtunerException {
        return core.removeFavoritePodcast(podcast);
    }

    public List<Object> getPodcastEpisodes(Podcast2 podcast) throws VtunerException {
        return core.getPodcastEpisodes(podcast);
    }


    public List<Object> loadTopLevelItems() throws VtunerException {
        return core.loadTopLevelItems();
    }


    public void finishAutomatedTest() {
        core.finishAutomatedTest();
    }


    public void sendAccountHash() {
        core.sendAccountHash();
    }


    public VtunerStation getCurrentStation() {
        return core.getCurrentStation();
    }


    public Podcast2 getCurrentPodcast() {
        return core.getCurrentPodcast();
    }


    public boolean isEpisodePlayed(VtunerEpisode episode) {
        return core.isEpisodePlayed(episode);
    }


    public VtunerEpisode getCurrentEpisode() {
        return core.getCurrentEpisode();
    }


    /**
     * Synchronized on the facade, so this call and playPodcastEpisode never run together through
     * this instance.
     */
    public synchronized FileCheckError playStation(VtunerStation station, ZoneId zoneId) throws VtunerException {
        return core.playStation(station, zoneId);
    }

    public synchronized FileCheckError playPodcastEpisode(Podcast2 podcast, VtunerEpisode item,
            ZoneId zoneId) throws VtunerException {
        return core.playPodcastEpisode(podcast, item, zoneId);
    }


    /**
     * IOException from reading the test stations is passed straight to the caller.
     */
    public void playNextTestStation(ZoneId zoneId) throws IOException {
        core.playNextTestStation(zoneId);
    }


    public void attachListener(ZoneId zoneId) {
        core.attachListener(zoneId);
    }


}
