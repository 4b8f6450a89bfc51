package com.solrovia.playfi.sdk.radiodotcom;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.LegacyPlaybackHandler;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.StationStream;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The HttpClient class serves as a controller class for the RadioDotCom SDK.
 * It's responsible for fetching data from JNI, storing it and processing it for consumption by the PlayFi controllers.
 * It's also responsible for implementing PlayFi's playback handler and state listener and communicating with other parts of the PlayFi SDK.
 */
public class HttpClient implements LegacyPlaybackHandler, PlaybackStateListener {

    /**
     * Listener object that receives error messages.
     */
    private ResponseCallback listener;

    /**
     * Zone on which playback last started; stays null until the first successful start, and
     * getController falls back to the current zone until then.
     */
    ZoneId controller;

    /**
     * Field variable containing the Player Instance.
     */
    final PlayerManager playerManager;

    /**
     * Current Station being played.
     */
    private Station station;

    /**
     * Current Episode being played.
     */
    private Episode episode;

    /**
     * Stream urls that are still to be tried for the current media.
     */
    private ArrayList<String> streamUrls;

    /**
     * Timer object to update the station information.
     */
    private Timer timer;

    private final RadioDotComApi api;

    private final Handler mainHandler;

    MediaSourceType sourceType;


    public Episode getEpisode() {
        return episode;
    }

    public Station getStation() {
        return station;
    }

    /**
     * Registers this instance with the player facade for the given zone. The constructor calls it
     * once, with the zone that is current at that moment.
     */
    protected void bindController(final ZoneId newZone) {
        playerManager.dispatchZoneCommand(newZone, 391753, new Object[]{this});
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    PlaybackCallback callback;

    /**
     * Never returns a stored null; falls back to the current zone while no stream has started
     * here.
     */
    ZoneId getController() {
        return controller == null ? PlayFiController.getInstance().getCurrentZone() : controller;
    }

    private ZoneId currentController() {
        return controller == null ? PlayFiController.getInstance().getCurrentZone() : controller;
    }

    /**
     * Guards playStation and playEpisode, so checking the current media and starting a new one
     * happen as one step.
     */
    private final Object lock = new Object();

    @Override
    public void reset() {
        // The fields are cleared before ShutdownTask is posted, so when it runs on the main thread
        // the getters already return null.
        episode = null;
        station = null;
        streamUrls = null;

        postUpdate();

        // The error listener is dropped last; later errors reach no listener until a new one is
        // set.
        clearListener();
    }

    private void postUpdate() {
        // Posting to the main looper makes ShutdownTask run on the UI thread, whichever thread
        // called reset.
        mainHandler.post(new ShutdownTask(this));
    }

    /**
     * Private constructor method for Singleton class.
     */
    private HttpClient() {
        // api and playerManager must be set before bindController, which dispatches through
        // playerManager.
        api = new RadioDotComApi();
        playerManager = PlayerManager.getInstance();
        bindController(PlayFiController.getInstance().getCurrentZone());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the singleton instance of the class.
     *
     * @return The singleton instance of the class.
     */
    static HttpClient getInstance() {
        // The holder class is initialised once, on first call, so concurrent first calls share one
        // instance.
        return SingletonHolder.instance;
    }

    /**
     * Fetch a list of markets.
     *
     * @return A MarketDataSet object containing the markets.
     */
    MarketDataSet fetchMarkets(final int first, final int count, String markets[]) throws RadioDotComException {
        return api.queryMarketsByFilter(markets, null, first, count, null, null, null, null, null);
    }

    Station fetchStation(final int id) throws RadioDotComException {
        return api.queryStation(id, "");
    }

    StationDataSet fetchStations(final int first, final int count, final int[] genreIds, final int[] marketIds) throws RadioDotComException {

        // Only markets and genres filter the query; -1 fills the geoLocation argument.
        return api.queryStations(null, first, count, null, null, -1, marketIds, null, null, genreIds, null, null, null, null, null, null);
    }

    /**
     * @param first  Index of first desired podcast in returned list.
     * @param count  Maximum number of podcasts to be returned.
     * @param genres An array of ids of genres
     * @return PodcastDataSet having specified number of podcasts.
     */
    PodcastDataSet fetchPodcasts(final int first, final int count, final int[] categories, final int[] genres) throws RadioDotComException {
        return api.queryPodcasts(null, null, null, null, null, genres, categories, first, count, "");
    }

    /**
     * @param first    Index of first desired episode in returned list.
     * @param count    Maximum number of episodes to be returned.
     * @param category An array of ids
     * @return EpisodeDataSet having specified number of episodes, newest first.
     */
    EpisodeDataSet fetchEpisodes(final int first, final int count, final int[] category) throws RadioDotComException {
        // Sort key handed to the native query; this method promises newest first.
        String sort[] = {"-published_date"};
        return api.queryEpisodes(sort, "", null, category, null, null, null, first, count, "");

    }

    /**
     * @return List of GenreDataSet
     */
    GenreDataSet fetchGenres(final int first, final int count) throws RadioDotComException {
        String sort[] = {"name"};
        return api.queryGenres(sort, "", null, null, first, count);
    }

    /**
     * @return List of CategoryDataSet
     */
    CategoryDataSet fetchCategories(final int first, final int count) throws RadioDotComException {
        String sort[] = {"name"};
        return api.queryCategories(sort, "", null, null, first, count);
    }

    /**
     * Fetch details of an Episode.
     *
     * @param id The unique identifier of the Episode.
     * @return The Episode
     */
    Episode fetchEpisode(final int id) throws RadioDotComException {
        return api.queryEpisode(id, "");
    }

    /**
     * Fetch currently playing event data of an particular Radio Station
     *
     * @param id the id of the Radio Station
     * @return The Event
     */
    Event fetchEvent(final int id, String time) throws RadioDotComException {
        return api.queryEvent(id, time);
    }

    /*
     * This method will determine the source and the action that needs to be
     * performed on the source and perform the necessary action on the correct source.
     */
    FileCheckError playStation(final Station station, final ZoneId zoneId) {
        synchronized (lock) {
            // Restarts unless this zone already plays the same station as a station source and
            // reports repeating or seekable; in that case nothing is restarted and NO_ERROR is
            // returned.
            if ((!playerManager.isPlaying(zoneId) && !playerManager.isPaused(zoneId)) || playerManager.getSourceKind(zoneId) != MediaSourceType.RADIODOTCOM_STATION || getStation() == null || getStation().getID() != station.getID()) {
                // Checks the stored station, not the argument: a stored station with a non-null
                // but empty stream array gives INVALID_URL, while a null array goes on to
                // playMedia.
                if (getStation() != null && getStation().getStationStreams() != null && getStation().getStationStreams().length == 0)
                    return FileCheckError.INVALID_URL;

                // Cleared before starting so the previous station's event data is not returned for
                // the new one.
                setCurrentEventData(null);
                return playMedia(station, MediaType.STATION, zoneId);
            }
            return FileCheckError.NO_ERROR;
        }
    }

    /*
     * This method will determine the source and the action that needs to be
     * performed on the source and perform the necessary action on the correct source.
     */
    FileCheckError playEpisode(final Episode episode, final ZoneId zoneId) {
        synchronized (lock) {
            // Same rule as playStation, for podcast episodes.
            if ((!playerManager.isPlaying(zoneId) && !playerManager.isPaused(zoneId)) || playerManager.getSourceKind(zoneId) != MediaSourceType.RADIODOTCOM_PODCAST || getEpisode() == null || getEpisode().getID() != episode.getID()) {
                // Only an empty audio URL on the stored episode is refused here; a null URL goes
                // on to playMedia.
                if (getEpisode() != null && getEpisode().getAudioURL() != null && getEpisode().getAudioURL().length() == 0) {
                    return FileCheckError.INVALID_URL;
                }
                return playMedia(episode, MediaType.EPISODE, zoneId);
            }
            return FileCheckError.NO_ERROR;
        }
    }

    /**
     * Collects the stream urls and metadata of a station or an episode and
     * starts playback of it on the given zone.
     *
     * @param object        the object which data is getting played
     * @param typeOfService whether the object is a station or an episode
     * @return An enum representing the error that occurred, if one did occur.
     */
    private FileCheckError playMedia(final Object object, final MediaType typeOfService, final ZoneId zoneId) {
        final String url, id, title, artist, imageUrl;
        // A fresh list on every call, so tryStreams only sees URLs of this media.
        streamUrls = new ArrayList<>();
        final MediaSourceType typeOfMediaSource;

        //Setting up the right parameters
        if (typeOfService == MediaType.STATION && object instanceof Station && ((Station) object).getStationStreams() != null) {

            Station currentStation = (Station) object;
            for (StationStream stationStream : currentStation.getStationStreams()) {
                streamUrls.add(stationStream.getURL());
            }
            id = Integer.toString(currentStation.getID());
            typeOfMediaSource = MediaSourceType.RADIODOTCOM_STATION;
            // The display name fills the url argument of playSource; the stream URL is chosen in
            // tryStreams.
            url = currentStation.getName();
            title = currentStation.getName();
            imageUrl = currentStation.getSquareLogoLarge();
            artist = "";
        } else if (object instanceof Episode) {
            Episode currentEpisode = (Episode) object;
            streamUrls.add(currentEpisode.getAudioURL());
            id = Integer.toString(currentEpisode.getID());
            typeOfMediaSource = MediaSourceType.RADIODOTCOM_PODCAST;
            url = currentEpisode.getTitle();
            title = currentEpisode.getTitle();
            imageUrl = currentEpisode.getImageURL();
            artist = currentEpisode.getPodcastTitle();

        } else {
            return FileCheckError.INVALID_METADATA;
        }
        // tryStreams consumes streamUrls; URLs that were tried are removed from the list.
        FileCheckError fileCheckError = tryStreams(url, id, title, artist, imageUrl, typeOfMediaSource, zoneId);

        //If a stream started, remember the media and the zone
        if (fileCheckError == FileCheckError.NO_ERROR) {
            sourceType = typeOfMediaSource;
            if (typeOfService == MediaType.STATION) {
                setStation((Station) object);
                // Only stations refresh metadata; after a successful start exactly one of station
                // and episode is set.
                startTimer();
                setEpisode(null);
            } else {
                setEpisode(((Episode) object));
                stopTimer();
                setStation(null);
            }
            // The zone is remembered only after a stream has started.
            setController(zoneId);
            fileCheckError = FileCheckError.NO_ERROR;
        }
        return fileCheckError;
    }

    /**
     * Tries the stream urls one by one, preferring aac streams, until one starts playing.
     *
     * @param url           the name of the media
     * @param id            the id of the media
     * @param title         the title of the track
     * @param artist        the artist of the track
     * @param imageURL      the image sources for the album art
     * @param typeOfService the type of cloud service this media source represents
     * @return An enum representing the error that occurred, if one did occur.
     */
    private FileCheckError tryStreams(final String url, final String id, final String title, final String artist,
            final String imageURL, final MediaSourceType typeOfService, final ZoneId zoneId) {

        // Stays INVALID_URL when the list is null or empty, or when no URL passes the check below.
        FileCheckError fileCheckError = FileCheckError.INVALID_URL;
        if (streamUrls != null && !streamUrls.isEmpty()) {
            do {
                // Each pass takes the last URL containing "aac", or the first URL if none does.
                // For example, [mp3, aac1, aac2] is tried as aac2, aac1, mp3.
                String urlToPlay = streamUrls.get(0);
                for (String streamUrl : streamUrls) {
                    if (streamUrl != null) {
                        if (streamUrl.contains("aac"))
                            urlToPlay = streamUrl;
                    }
                }
                // URLs rejected by this check are dropped without being played.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(urlToPlay)) {
                    fileCheckError = playerManager.startStream(urlToPlay, url, id, null, title, artist, null, imageURL, typeOfService, "", zoneId);
                    RadioDotComLog.logWarning("PlayFiRadioDotComSingleton", "  RADIODOTCOM start()  CHECKTYPE = " + fileCheckError);
                    if (streamUrls != null && !streamUrls.isEmpty()) {
                        // Removes the first equal entry; each duplicate URL gets a pass of its
                        // own.
                        streamUrls.remove(urlToPlay);
                    }
                    if (fileCheckError == FileCheckError.NO_ERROR) {
                        return fileCheckError;
                    } else {
                        // After a failed start this registers as state listener for the zone, then
                        // tries the next URL.
                        notifyPlayer(zoneId);
                    }
                } else {
                    streamUrls.remove(urlToPlay);
                }
            } while (streamUrls != null && !streamUrls.isEmpty());
        }
        // The result of the last playSource call, or INVALID_URL if nothing was played.
        return fileCheckError;
    }

    /**
     * Returns the current event data.
     *
     * @return The current Event Data.
     */
    CurrentEventData getCurrentEventData() {
        return currentEventData;
    }

    void setCurrentEventData(final CurrentEventData currentEventData) {
        this.currentEventData = currentEventData;
    }

    /**
     * Current EventData being played.
     */
    private CurrentEventData currentEventData;

    /**
     * Sets the Station which is in focus.
     *
     * @param station The currently focused Station.
     */
    private void setStation(final Station station) {
        this.station = station;
    }

    /**
     * Sets the Episode which is in focus.
     *
     * @param episode The currently focused Episode.
     */
    private void setEpisode(final Episode episode) {
        this.episode = episode;
    }

    /**
     * Get the listener that is notified of error messages.
     */
    ResponseCallback getListener() {
        return listener;
    }

    /**
     * Clear the listener that is notified of error messages.
     */
    private void clearListener() {
        listener = null;
    }

    private static class SingletonHolder {
        private static final HttpClient instance = new HttpClient();
    }

    /**
     * Start the metadata update timer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs MetadataUpdateTask at once and then every 30000 ms on the timer thread. A
            // second call while the timer exists does nothing.
            timer.scheduleAtFixedRate(new MetadataUpdateTask(this), 0, 30000);
        }
    }

    /**
     * Stop the metadata update timer.
     */
    final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so the field is nulled for startTimer to
            // create a new one.
            timer = null;
        }
    }


    private void notifyPlayer(final ZoneId zoneId) {
        playerManager.addMetadataListener(this, zoneId);
    }

    @Override
    public void onStateChanged(final ZoneId zoneId, MediaSourceType mediaSource, MediaErrorCode error) {
        RadioDotComLog.logInfo("PlayFiRadioDotComSingleton", " errorOccurred() ");
        StationSessionManager.getInstance().setStation(RadioDotComErrorCode.PLAYBACK_ERROR, zoneId);
        notifyPlayer(zoneId);
    }

    /**
     * Plays the current station or episode again for radio.com sources.
     *
     * @param playingMediaSource the source that is playing
     * @return true if the current media was started without error
     */
    @Override
    public boolean onPlaybackHandled(final MediaSourceType playingMediaSource, final ZoneId zoneId, final boolean isRequestToPlayback) {
        if (playingMediaSource == MediaSourceType.RADIODOTCOM_PODCAST || playingMediaSource == MediaSourceType.RADIODOTCOM_STATION) {
            // The station is preferred; after a successful start only one of station and episode
            // is set.
            if (getStation() != null) {
                return playStation(getStation(), zoneId) == FileCheckError.NO_ERROR;
            } else {
                if (getEpisode() != null) {
                    return playEpisode(getEpisode(), zoneId) == FileCheckError.NO_ERROR;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty String.
     */
    @Override
    public String getStreamUrl(final String Id, final MediaSourceType typeOfService) {
        return "";
    }

    @Override
    public PlayerBase getTrackInfo(final MediaSourceType typeOfMediaSource, final ZoneId zoneId) {
        // Sources other than the two radio types get eventInstance.
        PlayerBase returnedBase = PlayerRegistry.eventInstance;
        switch (typeOfMediaSource) {
            case RADIODOTCOM_PODCAST:
                returnedBase = PlayerRegistry.playerInstance;
                break;
            case RADIODOTCOM_STATION:
                returnedBase = PlayerRegistry.eventInstance;
                break;
            default:
                break;
        }
        return returnedBase;
    }


    @Override
    public void release() {
        setCurrentEventData(null);

        // Only the media matching the zone's current source type is cleared; the timer stops only
        // when a station was held.
        final MediaSourceType typeOfSource = playerManager.getSourceType(currentController());
        switch (typeOfSource) {
            case RADIODOTCOM_PODCAST:
                if (getEpisode() != null)
                    setEpisode(null);
                break;
            case RADIODOTCOM_STATION:
                if (getStation() != null) {
                    setStation(null);
                    stopTimer();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean startPlayback(MediaSourceType mediaSource, boolean fromNotification, ZoneId zoneId) {
        if (mediaSource == MediaSourceType.RADIODOTCOM_PODCAST) {
            boolean isPlayerSeekable = (boolean) playerManager.dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zoneId});
            // Seeks only when the dispatched command returns false.
            if (!isPlayerSeekable) {
                int totalDuration = playerManager.getDuration(zoneId);
                // The value from getState is used as a position in the same units as getDuration.
                int currentPosition = playerManager.getState(zoneId);
                int finalPosition = currentPosition + 30;
                // Seeks only when 30 more still lie before the end. At 50 of 120 it seeks to 80;
                // at 100 of 120 it returns false and stays put.
                if (finalPosition < totalDuration) {
                    playerManager.seekTo(finalPosition, zoneId);
                    return true;
                }
                return false;
            }
            return false;
        } else if (mediaSource == MediaSourceType.RADIODOTCOM_STATION) {
            // For a station, fast forward restarts the current station.
            return onPlaybackHandled(mediaSource, zoneId, false);
        }
        return false;
    }

    @Override
    public boolean queueTrack(MediaSourceType mediaSource, boolean fromNotification, ZoneId zoneId) {
        if (mediaSource == MediaSourceType.RADIODOTCOM_PODCAST) {
            boolean isPlayerSeekable = (boolean) playerManager.dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zoneId});
            if (!isPlayerSeekable) {
                int currentPosition = playerManager.getState(zoneId);
                int finalPosition = currentPosition - 10;
                // Steps back 10 and clamps at 0: at 7 it seeks to 0. Both cases return true.
                if (finalPosition > 0) {
                    playerManager.seekTo(finalPosition, zoneId);
                } else {
                    playerManager.seekTo(0, zoneId);
                }
                return true;
            }
            return false;
        }
        // Stations and other sources cannot rewind.
        return false;
    }


    /**
     * Returns the player base for the given service; for podcasts it depends on
     * whether 30 more seconds fit before the end of the track.
     *
     * @param typeOfService the service for which the player base is needed
     * @return the player base for the service.
     */
    @Override
    public PlayerBase prepareTrack(final MediaSourceType typeOfService, final boolean isActive, final ZoneId zoneId) {
        final boolean shouldReturnPlayerState;
        if (typeOfService == MediaSourceType.RADIODOTCOM_PODCAST) {
            final int totalDuration = playerManager.getDuration(zoneId);
            final int currentPosition = playerManager.getState(zoneId);
            final int finalPosition = currentPosition + 30;

            // Uses the same 30-step bound as startPlayback: playerInstance while a skip still fits,
            // sessionInstance near the end. isActive is not used.
            shouldReturnPlayerState = finalPosition < totalDuration;
            return shouldReturnPlayerState ? PlayerRegistry.playerInstance : PlayerRegistry.sessionInstance;
        } else {
            return PlayerRegistry.eventInstance;
        }
    }

    private void setController(final ZoneId controller) {
        this.controller = controller;
    }

    /**
     * This method fetches the markets.
     *
     * @return MarketDataSet
     * @throws RadioDotComException Any RadioDotCom specific exception that may occur during the course of the method call.
     */
    MarketDataSet getMarketData() throws RadioDotComException {
        // Unfiltered; fetchMarkets is the filtered form.
        return api.queryMarkets();
    }
}
