/*
 * Keeps one shared session that passes most calls straight to the playback manager singleton. It
 * also keeps a local database of genres, states, cities and live stations, which it opens lazily.
 * Each of the four loaders (getStates, getGenres, loadCities, loadStationsCached) first checks its
 * own flag in SecureSharedPreferences. If the flag is set, it reads from the database; if not, it
 * fetches from the manager, inserts each item and sets the flag only after a non-null result.
 * getCache builds the database from the context saved by init, so init has to run before any
 * cache-backed call.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton entry point to the iHeartRadio API and its local station cache.
 */
public class AppSession {
    /**
     * Stored by init. getCache uses it to build the database, and releaseStationCache uses it to
     * read the station flag.
     */
    private Context context;
    /**Station cache specific**/
    private IHeartRadioDatabase stationCache;

    /**
     * Creates and opens the database on first use and keeps it until releaseStationCache nulls the
     * field. The method is synchronized on this instance, so two threads cannot each build and
     * open their own database. Every cache-backed method goes through here, so a released cache is
     * reopened on the next access.
     */
    final synchronized IHeartRadioDatabase getCache() {
        if(stationCache == null) {
            stationCache = new IHeartRadioDatabase(context);
            stationCache.open();
        }
        return stationCache;
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, which is on the
     * first getInstance call. Class initialization guarantees that this creation runs once.
     */
    private static class InstanceHolder {
        private static AppSession instance = new AppSession();
    }

    public static AppSession getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each data set has its own lock, so a states refresh does not block a genre, city or station
     * refresh. These locks guard only the fetch-and-insert sections, not the flag check or the
     * cached reads before them.
     */
    private Object genreLock = new Object();
    private Object stateLock = new Object();
    private Object cityLock = new Object();
    private Object stationLock = new Object();

    /**
     * Captured once when the singleton is built. Most public methods hand their arguments to it
     * unchanged and return its result as is.
     */
    private IHeartRadioPlaybackManager api = IHeartRadioPlaybackManager.getInstance();

    public CategoryDataSet getCategories() throws IHeartRadioException {
        return api.getCategories();
    }

    public RepeatMode getController() {
        return this.api.getRepeatMode();
    }

    public String getAuthToken() {
        return this.api.getUserId();
    }

    public UserSubscriptionInfo getSubscription() {
        return this.api.getSubscriptionInfo();
    }

    public String getUserId() {
        return this.api.getDefaultZip2();
    }

    public boolean isLoggedIn() {
        return this.api.isDailySkipLimitReached();
    }

    public boolean isStreamingEnabled() {
        return this.api.isHourlySkipLimitReached();
    }

    public boolean isPremium() {
        return this.api.hasDeviceExternalId();
    }

    public boolean isRegistered() throws IHeartRadioException {
        return this.api.isRegistered();
    }

    public boolean isTrialActive() {
        return this.api.hasFullSubscription();
    }

    public boolean hasFavorites() {
        return this.api.isLoggedIn();
    }

    public void logout() throws IHeartRadioException {
        this.api.stopAndReset();
    }

    public UserSubscriptionInfo getPlanInfo() throws IHeartRadioException {
        return this.api.loadSubscriptionInfo();
    }

    public boolean isAuthorized() {
        return this.api.isPlaylistShuffled();
    }

    public boolean isSessionValid() throws IHeartRadioException {
        return this.api.toggleFollowStation();
    }

    public void cycleRepeatMode() {
        this.api.cycleRepeatMode();
    }

    public Login login(String username, String password) throws IHeartRadioException {
        return this.api.login( username,  password);
    }

    public boolean deletePlaylist(String playlistId) throws IHeartRadioException {
        return this.api.deletePlaylist(playlistId);
    }

    public Uri getArtworkUri(String artworkId) {
        return this.api.buildActivateUri(artworkId);
    }

    public String getLabel(int labelId) throws IHeartRadioException {
        return this.api.getLiveStationName(labelId);
    }

    public CodeDataSet getCodes(String codeType) throws IHeartRadioException {
        return this.api.getCodes(codeType);
    }

    /**
     * Reads only the local database and makes no network call. loadStationsCached uses it to turn
     * each cached id into a station object.
     */
    public LiveStation getLiveStation(String stationId) {
        return getCache().getLiveStation(stationId);
    }

    public MediaSourceType getPlayer() {
        return this.api.getPlayerType();
    }

    public String getDeviceId() {
        return this.api.getCountryCode();
    }

    public String getAppVersion() {
        return this.api.getDefaultStateId();
    }

    public String getSessionKey() {
        return this.api.getDefaultMarketId();
    }

    public String getRegion() {
        return this.api.getRegion();
    }

    public String getLocale() {
        return this.api.getLocale();
    }

    public String getAppKey() {
        return this.api.getAppKey();
    }

    public DeviceProfile getDeviceProfile(String profileName) throws IHeartRadioException {
        return this.api.getDeviceProfile(profileName);
    }

    public void setServer(String zip) {
        this.api.setDefaultZip(zip);
    }

    public void setClientId(String playlistName) {
        this.api.setPlaylistName(playlistName);
    }

    public CustomRadioInfo getCustomRadio() {
        return this.api.getCustomRadioInfo();
    }

    public TalkStation getTalkStation() {
        return this.api.getCurrentTalkStation();
    }

    public int getStationCount() {
        return this.api.getTalkEpisodeIndex();
    }

    public Episode getEpisode() {
        return this.api.getCurrentEpisode();
    }

    public LiveStation getCurrentStation() {
        return this.api.getCurrentLiveStation();
    }

    public Track getTrack() {
        return this.api.getCurrentTrack();
    }

    public StreamingUrlInfo getStreamingUrl() {
        return this.api.getStreamingInfo();
    }

    public StreamItems getStreamItems() {
        return this.api.getCurrentStreamItem();
    }

    public int getVersion() {
        return this.api.getPlaylistIndex();
    }

    /**
     * Filled by the constructor and handed out by getCapabilities as this same mutable list.
     * Anything a caller adds or removes is seen by every later caller.
     */
    private List<PlayerFeatures> players = new ArrayList<PlayerFeatures>();

    /**
     * Registers the four source handlers in a fixed order. getCapabilities exposes this same list.
     */
    private AppSession() {
        this.players.add(IHeartCustomRadioRules.getInstance());
        this.players.add(IHeartCustomTalkRules.getInstance());
        this.players.add(IHeartLiveRadioSourceHandler.getInstance());
        this.players.add(IHeartPlaylistSourceHandler.getInstance());
    }

    /**
     * Sets the context before initializing the manager. The database itself is built later, on the
     * first getCache call, from this stored context.
     */
    public void init(Context context, String appKey, String appSecret, String version) {
        this.context   = context;
        this.api.init(context, appKey, appSecret, version);
    }

    public CuratedPlaylists createPlaylist(String name, int[] trackIds) throws IHeartRadioException {
        return this.api.createPlaylist(name, trackIds);
    }

    /**
     * Deletes only the cached city rows and leaves the cities_cached preference as it is. While
     * that flag is set, loadCities keeps returning whatever rows the database holds.
     */
    public void clearCache() {
        getCache().clearCities();
    }

    public CuratedPlaylists renamePlaylist(String playlistId, String name) throws IHeartRadioException {
        return this.api.renamePlaylist(playlistId, name);
    }

    public CitiesDataSet getCities(String code) {
        return getCache().getCitiesByState(code);
    }

    /**
     * Returns the saved searches from the local database, the same list that invalidate clears.
     */
    public List<IHeartTextHolder> getProviders() {
        return getCache().getLastSearches();
    }

    public String getSetting(String sessionCode) {
        return this.api.getPassword(sessionCode);
    }

    /**
     * Answers from the database alone, by checking for station rows under the given country key.
     * It does not look at any preference flag.
     */
    public boolean isCached(String key) {
        return getCache().hasStationsInCountry(key);
    }

    public boolean hasPreset(String previousLongitude) throws IHeartRadioException {
        return this.api.isFavoriteStation(previousLongitude);
    }

    public boolean isSaved(String stationid) throws IHeartRadioException {
        return this.api.addFavorite(stationid);
    }

    public LiveRadioDataSet getLiveRadios(String messageId) throws IHeartRadioException {
        return this.api.getLiveRadioByName(messageId);
    }

    public CustomRadioDataSet getCustomRadios(String format) throws IHeartRadioException {
        return this.api.getCustomRadioDataSet(format);
    }

    public void setUserId(String userid) throws IHeartRadioException {
        this.api.removeFavorite(userid);

    }

    public int getRetryCount() {
        return this.api.getCustomRadioStartCode();
    }

    public List<PlayerFeatures> getCapabilities() {
        return this.players;
    }

    public PodcastDataSet getPodcasts(int podcastId) throws IHeartRadioException {
        return this.api.getPodcasts(podcastId);
    }

    public boolean hasPodcast(int station) throws IHeartRadioException {
        return this.api.isTrackThumbedDown(station);
    }

    /**
     * Removes the cached state rows. getStates runs this inside stateLock right before inserting
     * the freshly fetched states.
     */
    public void refreshStations() {
        getCache().clearStates();
    }

    /**
     * Clears the saved searches that getProviders returns.
     */
    public void invalidate() {
        getCache().clearSearches();

    }

    public void addPlayerListener(Callback callback) {
        this.api.addPlayerListener(callback);
    }

    /**
     * If the states_cached flag is present, it returns the database rows. Otherwise, under
     * stateLock, it clears the state rows, fetches, inserts every state, and then sets the flag
     * outside the lock if the fetch was non-null. There is no second flag check inside the lock,
     * so two callers that both find the flag missing will each clear and refill the table in turn.
     */
    public StateDataSet getStates(Context context) throws IHeartRadioException {
        SecureSharedPreferences ssp = SecureSharedPreferences.getInstance(context);

        // Any non-null stored value counts as cached, not only the string "true" written below.
        String stateCache = ssp.getString2("states_cached", null);

        if(stateCache != null) {
            /**Cached! No need to refresh**/
            return getCache().getStates();
        }

        StateDataSet states;
        synchronized(stateLock) {
            refreshStations();
            states = this.api.getStateDataSet();
            // When the fetch returns null, the table stays empty after refreshStations and the
            // flag stays unset. The caller gets null, and the next call tries again.
            if(states != null) {
                State[] s = states.getStateInfo();
                for(State state : s) {
                    addState(state);
                }
            }
        }
        // Written only after a non-null fetch, so a failed refresh is retried on the next call.
        if(states != null)
            ssp.putString("states_cached", "true");
        return states;
    }

    public boolean isSettingSet(String tuner, String username) throws IHeartRadioException {
        return this.api.isCustomRadioSaved(tuner, username);
    }

    public boolean hasItem(int trueLongitude) throws IHeartRadioException {
        return this.api.isTrackThumbedUp(trueLongitude);
    }

    public String createStreamUrl(MediaSourceType mediaSourceType, long duration) {
        return this.api.createStreamUrl(mediaSourceType, duration);
    }

    public DeviceProfile getDeviceProfileFor(String manufacturer, String model) throws IHeartRadioException {
        return this.api.getDeviceProfileFor(manufacturer, model);
    }

    public RegisterClient registerClient(String previousLatitude, String clientId, String status) throws IHeartRadioException {
        return this.api.registerClient(previousLatitude, clientId, status);
    }

    /**
     * On the cached path, special chooses between the special and the other genre queries. On the
     * fetch path, the full fetched set is returned whatever special is.
     */
    public GenreDataSet getGenres(Context context, boolean special) throws IHeartRadioException {
        SecureSharedPreferences ssp = SecureSharedPreferences.getInstance(context);

        String genreCache = ssp.getString2("genres_cached", null);

        if(genreCache != null) {
            /**Cached! No need to refresh**/
            if(special)
                return  getCache().getSpecialGenres();
            else
                return getCache().getOtherGenres();
        }

        GenreDataSet genres;
        synchronized(genreLock) {
            // Reads the flag again after taking the lock. A thread that waited while another
            // thread filled the cache then returns database rows instead of fetching and inserting
            // every genre a second time.
            if(ssp.getString2("genres_cached", null) != null) {
                if(special)
                    return getCache().getSpecialGenres();
                else
                    return getCache().getOtherGenres();
            }
            genres = this.api.getGenres();
            if(genres != null) {
                Genre[] g = genres.getGenreInfo();
                for(Genre genre : g) {
                    getCache().insertGenre(genre);
                }
            }
            // The flag is set inside the lock here. That is what lets the check at the top of this
            // block see it for threads waiting on genreLock.
            if(genres != null)
                ssp.putString("genres_cached", "true");
            return genres;
        }
    }

    public CustomRadioDataSet getCustomRadiosByName(String nextId) throws IHeartRadioException {
        return this.api.getCustomRadiosByName(nextId);
    }

    /**
     * Writes the given station back to the local database and returns the database's update
     * result.
     */
    public int getStationIndex(LiveStation mass) {
        return getCache().updateStation(mass);
    }

    public void onStreamStopped() {
        this.api.reportStreamEnd(StreamReportType.StreamEndReason.STREAM_STOPPED);
    }

    /**
     * Passes all sixteen arguments on in the same order. The boolean flags are matched by position
     * only, so callers must follow the manager's parameter order.
     */
    public SearchSuperSet search(String messageId, String pageToken, String ids, String username, int count, boolean startDate, boolean username1, boolean station, boolean talkEpisodeIndex, boolean name, boolean endDate, boolean page, boolean featured, boolean isNew, boolean latitude, boolean longitude) throws IHeartRadioException {
        return this.api.search(messageId, pageToken, ids, username,  count,  startDate,  username1,  station,
                talkEpisodeIndex,  name,  endDate,  page,  featured,  isNew, latitude,  longitude);
    }

    public UserCollectionInfo getUserCollection(int key, int key1, String code, boolean prompt, String job) throws IHeartRadioException {
        return this.api.getUserCollection(key, key1, code,  prompt, job);
    }

    public RecentPlayListInfo getRecentPlaylists(int start, int offset, int value, int count) throws IHeartRadioException {
        return this.api.getRecentPlaylists( start,  offset,  value,  count);
    }

    public CuratedPlaylists getPlaylistById(long artistId, String id) throws IHeartRadioException {
        return this.api.getPlaylistById(artistId, id);
    }

    public CuratedPlaylists addSongsToPlaylist(String playlistId, int[] trackIds) throws IHeartRadioException {
        return this.api.addSongsToPlaylist(playlistId, trackIds);
    }

    public EpisodeDataSet getEpisodes(int code, int limit, String api) throws IHeartRadioException {
        return this.api.getEpisodes(code, limit, api);
    }

    public FollowedPodcastDataSet getFollowedPodcasts(int timeout) {
        return this.api.getFollowedPodcasts(timeout);
    }

    public void setOrder(ArrayList<Integer> toInt) {
        this.api.setOrder(toInt);
    }

    public boolean deleteSongsFromPlaylist(String playlistId, String[] trackUniqueIds) throws IHeartRadioException {
        return this.api.deleteSongsFromPlaylist(playlistId, trackUniqueIds);
    }

    public CuratedPlaylists reorderPlaylistSongs(String name, int[] trackIds, String[] trackUniqueIds, String playlistId) throws IHeartRadioException {
        return this.api.reorderPlaylistSongs(name, trackIds, trackUniqueIds, playlistId);
    }

    public StreamingUrlInfo getStreamingUrlFor(String messageId, int mediaType, int oldLat, int newLat, int[] start, int count, int offset) throws IHeartRadioException {
        return this.api.getStreamingUrlFor(messageId, mediaType, oldLat, newLat, start, count, offset);
    }

    public CustomRadioInfo createCustomRadioStation(int seedId, int basedOn, boolean advancedMetaData) throws IHeartRadioException {
        return this.api.createCustomRadioStation(seedId, basedOn, advancedMetaData);
    }

    public ForYouDataSet getForYou(int count, int user, int offset, String created_datetime, String trackKey, String updated_datetime) throws IHeartRadioException {
        return this.api.getForYou(count, user, offset, created_datetime, trackKey, updated_datetime);
    }

    public LiveStationDataSet loadLiveStations(int users, int userId, String user, String userId1, String streamId, String count, String page, String userId2, String userId3, boolean trackKey, String created) throws IHeartRadioException {
        return this.api.loadLiveStations(users, userId, user, userId1, streamId, count, page, userId2, userId3, trackKey, created);
    }

    /**
     * Fills the station table once, in pages of 2500, then optionally filters from the database.
     * Example with 6000 stations on the server: offset 0 returns 2500 (saved offset 2500), the
     * next page returns 2500 (saved 5000), and the last returns 1000 (saved 6000). The loop stops
     * because 1000 is not 2500, and the flag is set. If the second page had failed, the saved
     * offset would stay at 2500 and the next call would resume there.
     */
    public LiveStationDataSet loadStationsCached(Context context, String country, int genre) throws IHeartRadioException {
        SecureSharedPreferences ssp = SecureSharedPreferences.getInstance(context);

        String stationCache = ssp.getString2("stations_cached", null);

        // Returned as is, with no stations in it, when the cache flag is already set and neither a
        // country nor a genre is given.
        LiveStationDataSet stations = new LiveStationDataSet();

        if(stationCache == null) {
            synchronized(stationLock) {
                /**has caching using offset failed previously?**/
                String save = ssp.getString2("stations_cached_to_offset", null);
                // Starts from the offset saved by an earlier run that stopped partway, or from 0.
                // The stored value is always written below with String.valueOf of an int.
                int offset = 0;
                if(save != null)
                    offset = Integer.valueOf(save);

                int length = 0;
                boolean complete = true;
                do {
                    // The page size 2500 must match the loop condition below. The empty strings
                    // and false are sent unchanged for the other query parameters.
                    stations = this.api.loadLiveStations(2500, offset, "", "", "", "", "", "", "", false, "");
                    // A null result or a result with errors ends the loop without marking the
                    // stations cached, so a later call resumes from the saved offset.
                    if(stations != null && stations.getErrors() == null) {
                        // A page with no station array is treated as length 0. It adds nothing and
                        // ends the loop.
                        if(stations.getLivestations() != null)
                            length = stations.getLivestations().length;
                        else
                            length = 0;

                        // Offset advances by the rows actually received, so a short final page
                        // moves it exactly to the end.
                        offset += length;
                        if (length > 0) {
                            LiveStation[] mass = stations.getLivestations();
                            for (LiveStation temp : mass) {
                                addStation(temp);
                            }
                        }
                    } else {
                        // Stops the paging without setting the flag. stations keeps the failed
                        // result, so a page that carried errors is what the caller sees.
                        complete = false;
                        break;
                    }
                    // Saved after each successful page, so an interrupted run resumes at the first
                    // page not yet saved.
                    ssp.putString("stations_cached_to_offset", String.valueOf(offset));
                } while(length == 2500);
                // The timestamp and the flag are recorded only when every page succeeded. From
                // then on, releaseStationCache may close the database.
                if(complete) {
                    /*** mark cached ***/
                    ssp.putString("iheartradio_new_changed_since_time", String.valueOf(System.currentTimeMillis()));
                    ssp.putString("stations_cached", "true");
                } else if(stations == null) {
                    // A null fetch is replaced by an empty set so the filtering below can call
                    // setLiveStation on it.
                    stations = new LiveStationDataSet();
                }
            }
        }

        /**Get stations from db and present them to user**/
        if(country != null) {
            // A country filter takes priority over genre. The ids come from the market index and
            // each is loaded from the database, replacing whatever stations the set held.
            String[] ids = getCache().getStationIdsByMarket(country);
            LiveStation[] mass = new LiveStation[ids.length];
            int i = 0;
            for(String id : ids) {
                mass[i++] = getLiveStation(id);
            }
            stations.setLiveStation(mass);
        }
        else if(genre != -1) {
            // Reached only when country is null. A genre of -1 means no genre filter, in which
            // case the set from the fetch or the empty default is returned.
            String[] ids = getCache().getStationIdsByGenre(genre);
            LiveStation[] mass = new LiveStation[ids.length];
            int i = 0;
            for(String id : ids) {
                mass[i++] = getLiveStation(id);
            }
            stations.setLiveStation(mass);
        }
        return stations;
    }

    public LiveStationDataSet getLiveStationsSince(int users, int newOffset, long teOffset) {
        return this.api.getLiveStationsSince(users, newOffset, teOffset);
    }

    public void setAutoplay(boolean checked) {
        this.api.setAutoplay(checked);
    }

    public CustomRadioDataSet getCustomRadiosForGenre(int users, int userId, int offset, String category) throws IHeartRadioException {
        return this.api.getCustomRadiosForGenre(users, userId, offset, category);
    }

    /**
     * Follows the same pattern as getStates: clear and refill under cityLock, then set the flag
     * after the lock only if the fetch returned non-null. If the fetch returns null, the cities
     * table is left empty and the caller gets null.
     */
    public CitiesDataSet loadCities(Context context) throws IHeartRadioException {
        SecureSharedPreferences ssp = SecureSharedPreferences.getInstance(context);
        String cache = ssp.getString2("cities_cached", null);

        if(cache != null) {
            /**Cache is present**/
            return getCache().getCities();
        }

        CitiesDataSet cities;
        synchronized(cityLock) {
            /*** clear cache! */
            clearCache();

            cities = this.api.getCitiesDataSet();
            if (cities != null) {
                City[] cit = cities.getCities();
                for(City c : cit) {
                    addCity(c);
                }
            }
        }
        if(cities != null)
            ssp.putString("cities_cached", "true");
        return cities;
    }

    public boolean rateLiveRadioTrack(int trackId, String stationId, ThumbsRating rating) throws IHeartRadioException {
        return this.api.rateLiveRadioTrack(trackId, stationId, rating);
    }

    public LiveRadioDataSet getLiveRadiosByGenre(int count, String media_livestation_id) throws IHeartRadioException {
        return this.api.getLiveRadiosByGenre(count, media_livestation_id);
    }

    public MarketDataSet[] getMarkets(int users, int userId, String user, String userId1, String streamId, String count, String page, String userId2, boolean trackKey, String created) throws IHeartRadioException {
        return this.api.getMarkets(users, userId, user, userId1, streamId, count, page, userId2, trackKey, created);
    }

    public void reorderFavorites(long[] trackKey, long[] sortOrder) {
        this.api.reorderFavorites(trackKey, sortOrder);
    }

    public boolean rateCustomRadioTrack(long trackId, String stationId, ThumbsRating rating) throws IHeartRadioException {
        return this.api.rateCustomRadioTrack(trackId, stationId, rating);
    }

    public boolean saveSearch(String friend, String type, ItemType photo_userid) throws IHeartRadioException {
        return this.api.saveSearch(friend, type, photo_userid);
    }

    public void setFavorites(FavoriteStation[] mass) {
        this.api.setFavorites(mass);
    }

    /**
     * Player setup reports its outcome as a FileCheckError value. The live variant is the only one
     * here that declares no IHeartRadioException.
     */
    public FileCheckError createLivePlayer(LiveStation mass, ZoneId zone) {
        return this.api.createLivePlayer(mass, zone);
    }

    public FileCheckError createTalkPlayer(TalkStation talkStation, int talkPlaylistIndex, ZoneId zone) throws IHeartRadioException {
        return this.api.createTalkPlayer(talkStation, talkPlaylistIndex, zone);
    }

    public FileCheckError createCustomRadioPlayer(CustomRadioInfo customRadioInfo, int streamCode, ZoneId zone) throws IHeartRadioException {
        return this.api.createCustomRadioPlayer(customRadioInfo, streamCode, zone);
    }

    public FileCheckError createStreamPlayer(StreamingUrlInfo streamingUrlInfo1, int playlistIndex, boolean isCacheable, ZoneId zoneId) throws IHeartRadioException {
        return this.api.createStreamPlayer(streamingUrlInfo1, playlistIndex, isCacheable, zoneId);
    }

    /**
     * Returns the long result of the database insert unchanged. loadStationsCached ignores that
     * value.
     */
    public long addStation(LiveStation station) {
        return getCache().insertStation(station);
    }

    public long addState(State state)
    {
        return getCache().insertState(state);

    }

    public long addCity(City city)
    {
        return getCache().insertCity(city);

    }


    /**
     * Runs a deferred call for the given value on a new thread without waiting for it.
     * @param callback value passed to the deferred call
     */
    public void refreshAsync(String callback) {
        // The deferred call is handed this session and the given value. The thread is not kept, so
        // the caller cannot wait for or cancel it.
        IHeartDeferredCall call = new IHeartDeferredCall(this, callback);

        Thread t = new Thread(call);
        t.start();
    }

    public TalkStationDataSet getTalkStations(int state, boolean city) throws IHeartRadioException {
        return this.api.getTalkStations(state,  city);
    }

    public Login loginWithToken(String previousId, String previousEncryptedID, String authToken, boolean userEncryptedId) throws IHeartRadioException {
        return this.api.loginWithToken(previousId, previousEncryptedID, authToken, userEncryptedId);
    }

    public void setListener(ZoneId zone) {
        this.api.reportPlaybackStart(zone);
    }

    public ArtistDataSet getArtist(long albumId) throws IHeartRadioException {
        return this.api.getArtist(albumId);
    }

    public FavoriteStation[] getFavoriteStations(int offset, int retryCount) {
        return this.api.getFavoriteStations(offset, retryCount);
    }


    /**
     * Closes the station cache once all stations have been cached.
     */
    public synchronized void releaseStationCache() {
        // While the stations_cached flag is unset, this does nothing, so the database stays open
        // during paging or after a failed page. The method is synchronized on the same monitor as
        // getCache, so closing cannot overlap a lazy open. Nulling the field makes the next
        // getCache reopen a fresh database.
        SecureSharedPreferences ssp = SecureSharedPreferences.getInstance(context);
        String iCache = ssp.getString2("stations_cached", null);
        if(stationCache != null && iCache != null) {
            stationCache.close();
            stationCache = null;
        }
    }

    /**
     * This URL and the two below are fixed strings and never go through the manager.
     */
    public String getPrivacyUrl() {
        return "http://news.iheart.com/legal/privacy/";
    }

    public String getTermsUrl() {
    	return "http://www.iheart.com/legal/terms/";
    }

    public String getAboutUrl() {
    	return "http://news.iheart.com/about/";
    }
}
