/*
 * Singleton between the SDK's iHeartRadio callers and the native client. Account calls keep the
 * session and its credentials in secure preferences. Many catalogue and library calls turn a
 * client exception into a status for the active zone and return null. Playback starts in one of
 * the create*Player methods, which end the old stream's reports, clear the shared playback fields
 * and load the new source. Live stations resolve a stream address format by format on a worker
 * thread, while custom radio, talk and playlists hand a stream item to the PlayerManager. Next,
 * previous and replay move playlistIndex under the repeat mode, the shuffle order and a free
 * account's skip counts, while reports and pings run on new threads and a Timer that read the
 * package-visible fields.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.StreamingFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * The iHeartRadio service behind {@link AppSession} and {@link IHeartRadioController}: the account
 * (sign-in with a user or by device activation, profile, subscription), the catalogue and library
 * through the native client, and playback on a zone of live stations, custom (artist and track)
 * radio, podcasts and playlists, with the service's reports and skip limits.
 */
public class IHeartRadioPlaybackManager {

    static final String LOG_TAG = "sdk.iheartradio";
    static final String singletonLogPrefix = "IHeartRadioPlaybackManager - ";
    static final String playbackLogPrefix = "IHeartRadioPlaybackManager Playback - ";
    static final String andoLogPrefix = "IHeartRadioPlaybackManager Ando - ";
    static final String akamaiLogPrefix = "IHeartRadioPlaybackManager Akamai - ";

    /**
     * The stream kinds of a live station, in the order they are tried. INVALID means none is left.
     */
    enum StreamFormat {
        /**
         * Declaration order matters: resolvePlaybackUrl moves on with values()[ordinal + 1], so
         * HLS falls back to SHOUTCAST, then PLS, SECURE_RTMP and FLV, and INVALID must stay last
         * so the walk ends there.
         */
        HLS("hls"),
        SHOUTCAST("shoutcast"),
        PLS("pls"),
        SECURE_RTMP("secure_rtmp"),
        FLV("flv"),
        INVALID("invalid");

        private final String value;

        StreamFormat(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * The one native client behind every service call in this class; init hands it the key, secret
     * and version.
     */
    private final IHeartRadioClient client = new IHeartRadioClient();
    /**
     * Shared PlayerManager that starts streams on a zone and carries zone commands.
     */
    private final PlayerManager player = PlayerManager.getInstance();

    /**
     * Both stay null until init; every read or write of preferences below first checks for null,
     * so nothing is stored before init and reads give their defaults.
     */
    private Context context;
    private SecureSharedPreferences preferences;

    /**
     * Last session; null when signed out or after a failed login() call, and the source of the
     * profile id that getUserId returns.
     */
    private Login login;
    /**
     * True only after loginWithToken got a session; login() and stopAndReset set it back to false.
     */
    private boolean loggedInWithDevice;
    /**
     * Kept from loadSubscriptionInfo; a failed refresh leaves the older value. It drives
     * hasFullSubscription, the skip limits and getCountryCode.
     */
    private UserSubscriptionInfo subscriptionInfo;
    /**
     * Last registerClient answer; a failing call keeps the previous one.
     */
    private RegisterClient registeredClient;

    /** The source that is playing, and the one whose reports are running. */
    MediaSourceType activePlayerType;
    /**
     * Which source the running reports belong to; startPlaybackReport copies activePlayerType into
     * it.
     */
    MediaSourceType currentPlayerType;
    /**
     * Zone that reports and published errors go to; overwritten by createLivePlayer,
     * playStreamItem, startPlaybackReport, reportPlaybackStart and setActiveZone.
     */
    ZoneId activeZone;
    /**
     * Next format resolvePlaybackUrl will try for the live station; INVALID means every format is
     * used up. createLivePlayer and a retry reset it to HLS.
     */
    StreamFormat playbackUrlType = StreamFormat.INVALID;
    /**
     * Pending PLS entries, taken from the front one per resolvePlaybackUrl call; emptied when a
     * live station starts.
     */
    final List<String> plsUrls = new ArrayList<>();
    /**
     * Emptied by createLivePlayer just before a RecommendationFetcher is started for the new
     * station.
     */
    final List<Integer> recommendedStationIds = new ArrayList<>();
    /** Listener tracking for custom radio: the name the service gave and its ping interval. */
    String lastRequestedName;
    /**
     * Seconds between pings; startReportTimer schedules nothing while it is zero or negative.
     */
    int reportIntervalSeconds;
    /**
     * Wall-clock milliseconds of the last requestNewListenerTracking call.
     */
    long trackingTimestamp;
    /**
     * A single callback; a later addPlayerListener call replaces it rather than adding another.
     */
    Callback stateListener;

    /**
     * Playback fields of the loaded source; clearPlayback resets this group before each new source
     * is loaded.
     */
    private LiveStation currentLiveStation;
    private Track currentTrack;
    private TalkStation currentTalkStation;
    private Episode currentEpisode;
    private StreamItems currentTalkStreamItem;
    private CustomRadioInfo customRadioInfo;
    private StreamingUrlInfo streamingInfo;
    private StreamItems currentStreamItem;
    /**
     * Queue position of the item playing in streamingInfo, not the item position; playOrder maps
     * it through shuffleOrder. Set only when the player accepts the item.
     */
    private int playlistIndex;
    /**
     * Kept as passed to createTalkPlayer; clearPlayback does not reset it.
     */
    private int talkEpisodeIndex;
    /**
     * The maxItems count the custom station was opened with.
     */
    private int customRadioStartCode;
    /**
     * Survives clearPlayback and sign-out; only cycleRepeatMode changes it.
     */
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private boolean playlistShuffled;
    /**
     * Permutation of the item positions 0..n-1 built by setPlaylistShuffled; clearPlayback drops
     * it while leaving playlistShuffled set, so playOrder then uses plain positions.
     */
    private List<Integer> shuffleOrder;
    /**
     * Local copy of the user's favourite stations, set by setFavorites and patched after each
     * confirmed add or remove in saveSearch; isFavoriteStation reads only this copy.
     */
    private FavoriteStation[] favorites;
    /**
     * Podcast ids treated as followed; setOrder replaces them, toggleFollowStation updates them
     * and sign-out clears them.
     */
    private List<Integer> followedPodcastIds = new ArrayList<>();
    /**
     * Ping timer for custom radio listener tracking; null while none runs.
     */
    private Timer reportTimer;
    /**
     * Failures since the last resetRetry; handlePlaybackFailure restarts a live station only while
     * the count stays below 3.
     */
    private int retryCount;
    private String playlistName;

    /**
     * Holder idiom: the JVM builds the instance lazily, once, on the first getInstance call,
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final IHeartRadioPlaybackManager instance = new IHeartRadioPlaybackManager();
    }

    static IHeartRadioPlaybackManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so that getInstance is the only way to reach the manager.
     */
    private IHeartRadioPlaybackManager() {
    }

    /**
     * Hands the device id, the application's key and its version to the native client.
     */
    void init(Context context, String appKey, String appSecret, String version) {
        // Context and preferences are kept before the client call, so they are in place even if
        // the client rejects the key.
        this.context = context;
        preferences = SecureSharedPreferences.getInstance(context);
        try {
            // A failed client init is not rethrown; it reaches listeners as a status for the
            // active zone, which is still null before any playback.
            client.init(appKey, appSecret, version);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
        }
    }

    // -- Account -- //

    Login login(String username, String password) {
        try {
            // The assignment happens only if the client returns; a throw goes to the catch below,
            // which clears login.
            login = client.login(username, password);
            // A user-and-password session is never a device session, so hasDeviceExternalId turns
            // false.
            loggedInWithDevice = false;
            // Credentials are stored only when the client returned a session and init has run.
            if (login != null && preferences != null) {
                preferences.putString("iheartradio_login_username", username);
                preferences.putString("iheartradio_login_password", password);
                // The session's id is the OAuth id that IHeartRadioManager.isSignedIn looks for.
                preferences.putString("iheartradio_oauthuuid", login.getSessionId());
            }
            // Its own failure is published separately and does not undo the sign-in.
            loadSubscriptionInfo();
        } catch (IHeartRadioException e) {
            // Cleared here so a failed attempt also forgets any earlier session this manager held,
            // and callers get null.
            login = null;
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
        }
        return login;
    }

    /**
     * Sign-in of an activated device: its account id, the time and the signature made from them.
     */
    Login loginWithToken(String accountId, String timeStamp, String signature, boolean keepInfo) throws IHeartRadioException {
        // Unlike login(), failures are thrown to the caller; the device language comes from the
        // default Locale. A null answer leaves loggedInWithDevice false.
        login = client.loginWithDevice(accountId, timeStamp, signature, Locale.getDefault().getLanguage(), keepInfo);
        loggedInWithDevice = login != null;
        // Runs even when login is null, and then returns the older subscription unchanged.
        loadSubscriptionInfo();
        return login;
    }

    boolean isLoggedIn() {
        // Asks the client rather than the login field, so it follows the native session.
        return client.isLoggedIn();
    }

    /**
     * True when the session came from an activated device rather than a user and password.
     */
    boolean hasDeviceExternalId() {
        // Both must hold: the session came from a device sign-in and the native session is still
        // live.
        return loggedInWithDevice && client.isLoggedIn();
    }

    String getUserId() {
        // Profile id as text, e.g. 12345 gives "12345"; null when signed out, and the stream and
        // report calls pass that null on as the user.
        return login != null ? String.valueOf(login.getProfileId()) : null;
    }

    /**
     * The password stored for this user by the last sign-in, or null for another user.
     */
    String getPassword(String username) {
        // The username is compared without case, so "ABC" matches a stored "abc"; before init, or
        // for another user, the result is null.
        if (preferences != null && username != null && username.equalsIgnoreCase(preferences.getString2("iheartradio_login_username", null))) {
            return preferences.getString2("iheartradio_login_password", null);
        }
        return null;
    }

    /**
     * Signs out: stops what plays, ends the native session and forgets the account.
     */
    void stopAndReset() {
        // Reports of the playing stream end while activePlayerType still names it; clearPlayback
        // further down nulls it.
        endStream(StreamReportType.StreamEndReason.APP_CLOSED);
        stopReportTimer();
        // If the service sign-out throws, the client's local logout runs instead.
        try {
            client.signOut();
        } catch (IHeartRadioException e) {
            client.logout();
        }
        // Account state is dropped whether or not the service sign-out succeeded.
        login = null;
        loggedInWithDevice = false;
        subscriptionInfo = null;
        favorites = null;
        followedPodcastIds.clear();
        clearPlayback();
        // Stored credentials and the OAuth id are overwritten with null; skipped before init.
        if (preferences != null) {
            preferences.putString("iheartradio_login_username", null);
            preferences.putString("iheartradio_login_password", null);
            preferences.putString("iheartradio_oauthuuid", null);
        }
    }

    UserSubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    /**
     * Asks the service for the account's subscription and keeps it.
     */
    UserSubscriptionInfo loadSubscriptionInfo() {
        // Needs a session; without one the earlier value is returned unchanged.
        if (login != null) {
            try {
                // Profile id and session id come from the same Login, so both belong to one
                // sign-in.
                subscriptionInfo = client.getSubscriptionInfo(String.valueOf(login.getProfileId()), login.getSessionId());
            } catch (IHeartRadioException e) {
                // On failure the old subscription stays and the error is published.
                IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            }
        }
        return subscriptionInfo;
    }

    /**
     * Playlists and unlimited skips need the service's full (All Access) subscription.
     */
    boolean hasFullSubscription() {
        // Case-insensitive match on the type; no subscription counts as free, e.g. a null
        // subscriptionInfo makes createStreamPlayer refuse playlists.
        return subscriptionInfo != null && "PREMIUM".equalsIgnoreCase(subscriptionInfo.getSubscriptionType());
    }

    RegisterClient registerClient(String osVersion, String appName, String platform) {
        try {
            // A failure publishes the error and returns the earlier registration, or null.
            registeredClient = client.registerClient(osVersion, appName, platform);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
        }
        return registeredClient;
    }

    boolean isRegistered() {
        // Registered only when the answer carries no error array; even an empty array counts as
        // not registered.
        return registeredClient != null && registeredClient.getErrors() == null;
    }

    CodeDataSet getCodes(String deviceId) {
        try {
            // The device locale's country, e.g. US, is sent with the device id; null on failure.
            return client.getCodes(deviceId, Locale.getDefault().getCountry());
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    /**
     * The activation page where the user enters the code shown for this device.
     */
    Uri buildActivateUri(String code) {
        // Uri.Builder appends and encodes the code as a query parameter, e.g. code ABC12 gives the
        // activation page followed by ?code=ABC12.
        return Uri.parse("https://www.iheart.com/activate/").buildUpon().appendQueryParameter("code", code).build();
    }

    DeviceProfile getDeviceProfileFor(String deviceId, String code) {
        try {
            return client.getDeviceProfileForUser(deviceId, code);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    /**
     * Removes this device's profile from the account, before signing out.
     */
    DeviceProfile getDeviceProfile(String deviceId) {
        try {
            // Sends the signed-in profile id; failures give null without publishing a status.
            return client.removeDeviceProfile(deviceId, getUserId());
        } catch (IHeartRadioException e) {
            return null;
        }
    }

    /** The service's site, offered from the location screen. */
    String getAppKey() {
        return "https://www.iheart.com/";
    }

    String getRegion() {
        // Region and locale both come from the device's default Locale, not the account; e.g.
        // en_US gives region US and locale en_US.
        return Locale.getDefault().getCountry();
    }

    String getLocale() {
        return Locale.getDefault().toString();
    }

    // -- Location -- //

    void setDefaultZip(String zip) {
        if (preferences != null) {
            preferences.putString("iheartradio_default_zip", zip);
        }
    }

    String getDefaultZip2() {
        // Null before init or when no zip was stored.
        return preferences != null ? preferences.getString2("iheartradio_default_zip", null) : null;
    }

    String getCountryCode() {
        // The account's country wins; the device locale's country is the fallback when there is no
        // subscription or it has no country.
        return subscriptionInfo != null && subscriptionInfo.getCountryCode() != null ? subscriptionInfo.getCountryCode() : Locale.getDefault().getCountry();
    }

    String getDefaultMarketId() {
        // Empty string rather than null when unset or before init, unlike getDefaultZip2.
        return preferences != null ? preferences.getString2("com.solrovia.playfi.iheartradio.extra.marketId", "") : "";
    }

    String getDefaultStateId() {
        return preferences != null ? preferences.getString2("com.solrovia.playfi.iheartradio.extra.stateId", "") : "";
    }

    MarketDataSet[] getMarkets(int limit, int offset, String city, String marketId, String state, String extra, String latitude, String longitude,
                               boolean useIp, String zip) {
        try {
            // The client's order differs from this method's: offset comes before limit, zip moves
            // ahead of the coordinates, an empty string fills the slot after longitude and extra
            // goes last.
            return client.getMarkets(offset, limit, city, marketId, state, zip, latitude, longitude, "", useIp, extra);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    /**
     * These three pass client failures to the caller instead of publishing them.
     */
    StateDataSet getStateDataSet() throws IHeartRadioException {
        return client.getStates();
    }

    CitiesDataSet getCitiesDataSet() throws IHeartRadioException {
        return client.getCities();
    }

    GenreDataSet getGenres() throws IHeartRadioException {
        return client.getGenres();
    }

    // -- Catalogue -- //

    LiveStationDataSet loadLiveStations(int limit, int offset, String countryCode, String marketId, String genreId, String stateId, String city,
                                        String latitude, String longitude, boolean hideNews, String zip) throws IHeartRadioException {
        // Offset comes before limit in the client call; failures reach the caller.
        return client.getLiveStations(offset, limit, countryCode, marketId, genreId, stateId, city, latitude, longitude, hideNews, zip);
    }

    LiveStationDataSet getLiveStationsSince(int limit, int offset, long lastModified) {
        try {
            // Failures give null without publishing a status.
            return client.getLiveStationsSince(limit, offset, lastModified);
        } catch (IHeartRadioException e) {
            return null;
        }
    }

    String getLiveStationName(int stationId) {
        // Only the station playing has a known name here; any other id gives null.
        return currentLiveStation != null && currentLiveStation.getId() == stationId ? currentLiveStation.getName() : null;
    }

    LiveRadioStationRecommendation getLiveRadioRecommendation(int stationId) throws IHeartRadioException {
        return client.getLiveRadioRecommendation(stationId);
    }

    ForYouDataSet getForYou(int limit, int offset, int campaign, String latitude, String longitude, String profileId) {
        try {
            return client.getForYou(limit, offset, campaign, latitude, longitude, profileId);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    SearchSuperSet search(String query, String startIndex, String maxRows, String type, int limit, boolean tracks, boolean artists,
                          boolean stations, boolean featured, boolean talk, boolean albums, boolean genres, boolean keywords, boolean podcasts,
                          boolean playlists, boolean bestMatch) {
        try {
            // The empty string fills the client parameter between type and limit; each boolean
            // opts one kind of result in.
            return client.search(query, startIndex, maxRows, type, "", limit, tracks, artists, stations, featured, talk, albums, genres, keywords,
                    podcasts, playlists, bestMatch);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    ArtistDataSet getArtist(long artistId) {
        try {
            // Answers with the client's similar-artists data for the id; null on failure, with no
            // status published.
            return client.getSimilarArtists(artistId);
        } catch (IHeartRadioException e) {
            return null;
        }
    }

    CategoryDataSet getCategories() {
        try {
            return client.getCategories();
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    PodcastDataSet getPodcasts(int categoryId) {
        try {
            return client.getPodcastsByCategory(categoryId);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    EpisodeDataSet getEpisodes(int podcastId, int limit, String nextPage) {
        try {
            return client.getEpisodes(podcastId, limit, nextPage);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    /**
     * A talk station (the service's station for a podcast) to play its episodes from.
     */
    TalkStationDataSet getTalkStations(int podcastId, boolean advancedMetaData) throws IHeartRadioException {
        return client.getTalkStations(podcastId, advancedMetaData);
    }

    // -- Library -- //

    FavoriteStation[] getFavoriteStations(int offset, int limit) {
        // Reads the service's list but does not touch the local favourites; setFavorites does
        // that.
        try {
            return client.getFavoriteStations(offset, limit);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    void setFavorites(FavoriteStation[] favorites) {
        this.favorites = favorites;
    }

    boolean isFavoriteStation(String stationId) {
        // A null id or no local list gives false; otherwise the id text is compared with each
        // non-null entry.
        if (favorites != null && stationId != null) {
            for (FavoriteStation favorite : favorites) {
                if (favorite != null && stationId.equals(favorite.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isCustomRadioSaved(String stationId, String type) {
        return isFavoriteStation(stationId);
    }

    /**
     * Adds a station of the given kind to the user's stations, or removes it when it is there.
     */
    boolean saveSearch(String stationId, String stationName, ItemType type) throws IHeartRadioException {
        boolean done;
        // Decided from the local copy only, so that copy needs loading through setFavorites first,
        // or a station already saved on the service would be added again.
        if (isFavoriteStation(stationId)) {
            // The remove call is given the type's value and the add call its enum name.
            done = client.removeStationFromFavorites(type.getValue(), stationId);
            // The local copy changes only after the service confirms; on removal it is rebuilt
            // without the id.
            if (done) {
                List<FavoriteStation> kept = new ArrayList<>();
                // Not null here, since isFavoriteStation found the id in it.
                for (FavoriteStation favorite : favorites) {
                    if (!stationId.equals(favorite.getId())) {
                        kept.add(favorite);
                    }
                }
                favorites = kept.toArray(new FavoriteStation[0]);
            }
        } else {
            done = client.addStationToFavorites(stationId, stationName, type.name());
            if (done) {
                // The new entry carries only its id and name; its other fields keep their
                // defaults.
                FavoriteStation favorite = new FavoriteStation();
                favorite.setId(stationId);
                favorite.setName(stationName);
                // A missing list starts empty, so the first favourite gives a one-element array.
                List<FavoriteStation> all = favorites == null ? new ArrayList<FavoriteStation>() : new ArrayList<>(Arrays.asList(favorites));
                all.add(favorite);
                favorites = all.toArray(new FavoriteStation[0]);
            }
        }
        return done;
    }

    boolean addFavorite(String stationId) throws IHeartRadioException {
        // Adds only when absent, so saveSearch cannot toggle it off; the id doubles as the name
        // and the kind is ItemType.LR.
        return !isFavoriteStation(stationId) && saveSearch(stationId, stationId, ItemType.LR);
    }

    void removeFavorite(String stationId) throws IHeartRadioException {
        // The guard means saveSearch can only remove here.
        if (isFavoriteStation(stationId)) {
            saveSearch(stationId, stationId, ItemType.LR);
        }
    }

    /**
     * Orders the kept favourites as the given ids are ordered; ids not kept are left out.
     */
    void reorderFavorites(long[] stationIds, long[] sortOrder) {
        if (favorites == null || stationIds == null) {
            return;
        }
        // Only the local copy is reordered; the service is not called. The given ids are walked in
        // order, e.g. ids [7, 3] over favourites 3, 5, 7 give 7, 3 and drop 5; a repeated id adds
        // its favourite twice.
        List<FavoriteStation> ordered = new ArrayList<>();
        for (long id : stationIds) {
            for (FavoriteStation favorite : favorites) {
                if (String.valueOf(id).equals(favorite.getId())) {
                    ordered.add(favorite);
                }
            }
        }
        favorites = ordered.toArray(new FavoriteStation[0]);
    }

    RecentPlayListInfo getRecentPlaylists(int offset, int limit, int sortKey, int campaign) {
        try {
            return client.getRecentPlaylists(offset, limit, sortKey, campaign);
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    FollowedPodcastDataSet getFollowedPodcasts(int limit) {
        try {
            // Failures give null without publishing a status.
            return client.getFollowedPodcasts(limit);
        } catch (IHeartRadioException e) {
            return null;
        }
    }

    void setOrder(ArrayList<Integer> podcastIds) {
        // Copies the list, so later changes to the caller's list do not leak in; null gives an
        // empty list.
        followedPodcastIds = podcastIds != null ? new ArrayList<>(podcastIds) : new ArrayList<Integer>();
    }

    /**
     * Follows the podcast of the talk station playing, or stops following it.
     *
     * @return true when the podcast is followed afterwards
     */
    boolean toggleFollowStation() {
        if (currentTalkStation == null) {
            return false;
        }
        // The talk station's seed show is the podcast id.
        int podcastId = currentTalkStation.getSeedShow();
        try {
            // contains boxes the int, and remove is given an Integer so it removes by value rather
            // than at index podcastId.
            if (followedPodcastIds.contains(podcastId)) {
                if (client.unfollowPodcast(podcastId)) {
                    followedPodcastIds.remove(Integer.valueOf(podcastId));
                }
            } else if (client.followPodcast(podcastId)) {
                followedPodcastIds.add(podcastId);
            }
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
        }
        return followedPodcastIds.contains(podcastId);
    }

    // -- Playlists -- //

    UserCollectionInfo getUserCollection(int offset, int limit, String filter, boolean includeCurated, String type) {
        try {
            // The empty string fills the client's last parameter.
            return client.getUserCollection(offset, limit, filter, includeCurated, type, "");
        } catch (IHeartRadioException e) {
            IHeartRadioManager.getInstance().publishStatus(e.getIHeartRadioErrorEnum(), activeZone);
            return null;
        }
    }

    /** Creates a playlist with the given name and tracks. */
    CuratedPlaylists createPlaylist(String name, int[] trackIds) throws IHeartRadioException {
        return client.createPlaylist(name, trackIds);
    }

    /** Adds tracks to a playlist. */
    CuratedPlaylists addSongsToPlaylist(String playlistId, int[] trackIds) throws IHeartRadioException {
        return client.addSongsToPlaylist(playlistId, trackIds);
    }

    /** Renames a playlist. */
    CuratedPlaylists renamePlaylist(String playlistId, String name) throws IHeartRadioException {
        return client.renamePlaylist(playlistId, name);
    }

    void setPlaylistName(String name) {
        playlistName = name;
        // Also renames the playlist loaded for playback, when there is one.
        if (streamingInfo != null) {
            streamingInfo.setPlaylistName(name);
        }
    }

    CuratedPlaylists getPlaylistById(long ownerId, String playlistId) throws IHeartRadioException {
        return client.getCuratedPlaylistById(ownerId, playlistId);
    }

    /** Deletes a playlist. */
    boolean deletePlaylist(String playlistId) throws IHeartRadioException {
        return client.deletePlaylist(playlistId);
    }

    /** Removes tracks from a playlist. */
    boolean deleteSongsFromPlaylist(String playlistId, String[] trackUniqueIds) throws IHeartRadioException {
        return client.deleteSongsFromPlaylist(playlistId, trackUniqueIds);
    }

    /** Saves a playlist's tracks in a new order. */
    CuratedPlaylists reorderPlaylistSongs(String name, int[] trackIds, String[] trackUniqueIds, String playlistId) throws IHeartRadioException {
        // The client takes the playlist id first and the name last.
        return client.reorderPlaylistSongs(playlistId, trackIds, trackUniqueIds, name);
    }

    StreamingUrlInfo getStreamingUrlFor(String stationId, int stationType, int playedFrom, int limit, int[] trackIds, int count, int skip)
            throws IHeartRadioException {
        // The signed-in profile id is sent as the user; null when signed out.
        return client.getStreamingUrl(stationId, stationType, getUserId(), playedFrom, limit, trackIds, count, skip);
    }

    // -- Custom radio -- //

    /**
     * Creates (or finds) the user's custom station seeded by an artist, a track or a live station.
     */
    CustomRadioInfo createCustomRadioStation(int seedId, int basedOn, boolean advancedMetaData) throws IHeartRadioException {
        // The client takes basedOn before seedId, the reverse of this method's order.
        return client.createCustomRadioStation(basedOn, seedId, advancedMetaData);
    }

    CustomRadioDataSet getCustomRadioDataSet(String stationId) throws IHeartRadioException {
        return client.removeCustomRadio(stationId);
    }

    CustomRadioDataSet getCustomRadiosByName(String stationId) throws IHeartRadioException {
        return client.getCustomRadiosByName(stationId);
    }

    CustomRadioDataSet getCustomRadiosForGenre(int seedType, int seedId, int catalogType, String config) throws IHeartRadioException {
        return client.addCustomRadio(seedType, seedId, catalogType, config);
    }

    LiveRadioDataSet getLiveRadioByName(String stationId) throws IHeartRadioException {
        return client.getLiveRadioData(stationId);
    }

    LiveRadioDataSet getLiveRadiosByGenre(int stationId, String name) throws IHeartRadioException {
        return client.getLiveRadioByStation(stationId, name);
    }

    /**
     * Thumbs on a track of the custom station playing. A thumbs down also skips the track.
     */
    boolean rateCustomRadioTrack(long trackId, String stationId, ThumbsRating rating) throws IHeartRadioException {
        boolean done;
        switch (rating) {
            case THUMBS_UP:
                done = client.thumbUpCustomRadioTrack(trackId, stationId);
                break;
            case THUMBS_DOWN:
                done = client.thumbDownCustomRadioTrack(trackId, stationId);
                break;
            // Any rating other than up or down resets the track's thumbs; success means an answer
            // with no error array.
            default:
                CustomRadioDataSet reset = client.resetCustomRadioTrackThumbs(stationId, trackId);
                done = reset != null && reset.getErrors() == null;
                break;
        }
        // Local votes change only after the service accepted and while a custom station is loaded.
        if (done && customRadioInfo != null) {
            customRadioInfo.voteOnTrack(rating, trackId);
            if (rating == ThumbsRating.THUMBS_DOWN) {
                // Advancing as a user action means a free account's skip limits apply and one skip
                // is used; the result of that skip does not change the returned value.
                startPlayback(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, true, activeZone);
            }
        }
        return done;
    }

    /**
     * Thumbs on the song a live station is playing.
     */
    boolean rateLiveRadioTrack(int trackId, String stationId, ThumbsRating rating) throws IHeartRadioException {
        switch (rating) {
            case THUMBS_UP:
                return client.thumbUpLiveRadioTrack(trackId, stationId);
            case THUMBS_DOWN:
                return client.thumbDownLiveRadioTrack(trackId, stationId);
            default:
                // The reset call takes the track id as text.
                LiveRadioDataSet reset = client.resetLiveRadioTrackThumbs(String.valueOf(trackId), stationId);
                return reset != null && reset.getErrors() == null;
        }
    }

    boolean isTrackThumbedUp(int trackId) {
        // Votes are known only for the loaded custom station; live radio ratings are not kept, so
        // these give false during live playback.
        return customRadioInfo != null && customRadioInfo.getTrackVotingStatus(trackId) == ThumbsRating.THUMBS_UP;
    }

    boolean isTrackThumbedDown(int trackId) {
        return customRadioInfo != null && customRadioInfo.getTrackVotingStatus(trackId) == ThumbsRating.THUMBS_DOWN;
    }

    /**
     * Free accounts have a number of skips per hour and per day on custom stations; the stream
     * answer says how many are left.
     */
    boolean isHourlySkipLimitReached() {
        // A full subscription or an answer with no skip data never reaches the limit; zero or
        // below does, e.g. 1 hourly skip left allows one more skip, which brings it to 0.
        StreamingSkips skips = streamingInfo != null ? streamingInfo.getStreamSkips() : null;
        return !hasFullSubscription() && skips != null && skips.getHourlySkipsRemaining() <= 0;
    }

    boolean isDailySkipLimitReached() {
        StreamingSkips skips = streamingInfo != null ? streamingInfo.getStreamSkips() : null;
        // Same rule as the hourly limit, on the daily count.
        return !hasFullSubscription() && skips != null && skips.getDailySkipsRemaining() <= 0;
    }

    // -- Playback -- //

    void addPlayerListener(Callback callback) {
        stateListener = callback;
    }

    /**
     * Follows playback on this zone: reports and listeners go to it.
     */
    void reportPlaybackStart(ZoneId zone) {
        activeZone = zone;
    }

    FileCheckError createLivePlayer(LiveStation station, ZoneId zone) {
        if (station == null) {
            return FileCheckError.INVALID_METADATA;
        }
        // Reports of the old source end while activePlayerType still names it, before
        // clearPlayback nulls it.
        endStream(StreamReportType.StreamEndReason.STREAM_STATION_CHANGED);
        clearPlayback();
        currentLiveStation = station;
        // Each new station walks the formats from the first, HLS.
        playbackUrlType = StreamFormat.HLS;
        plsUrls.clear();
        recommendedStationIds.clear();
        activeZone = zone;
        // The stream is resolved and started on a worker thread, so NO_ERROR here only means the
        // task was launched; failures surface later, not in this result.
        new Thread(new LiveStationPlaybackTask(this, zone, player)).start();
        new Thread(new RecommendationFetcher(this, station)).start();
        return FileCheckError.NO_ERROR;
    }

    /**
     * The address of the station's stream of the given kind; the next call tries the kind after
     * it. A PLS playlist gives its entries one by one.
     */
    String resolvePlaybackUrl(StreamFormat format, LiveStation station) {
        // station must be non-null unless format is INVALID. E.g. empty HLS and a SHOUTCAST
        // address: HLS gives nothing and the field becomes SHOUTCAST, then SHOUTCAST returns its
        // address and the field becomes PLS for the next call.
        StreamFormat type = format;
        while (type != StreamFormat.INVALID) {
            String url = null;
            switch (type) {
                case HLS:
                    url = station.getHlsStream();
                    break;
                case SHOUTCAST:
                    url = station.getShoutcastStream();
                    break;
                case PLS:
                    // The station's PLS address is queued only when nothing is pending, so pending
                    // entries are served first.
                    if (plsUrls.isEmpty() && station.getPlsStream() != null && !station.getPlsStream().isEmpty()) {
                        plsUrls.add(station.getPlsStream());
                    }
                    url = plsUrls.isEmpty() ? null : plsUrls.remove(0);
                    break;
                case SECURE_RTMP:
                    url = station.getSecureRtmpStream();
                    break;
                case FLV:
                    url = station.getFlvStream();
                    break;
                default:
                    break;
            }
            // Stays on PLS while entries remain, so the next call returns the next entry; only an
            // empty queue moves on to the following format.
            if (type != StreamFormat.PLS || plsUrls.isEmpty()) {
                // ordinal + 1 stays in range because INVALID, the last constant, never enters the
                // loop.
                playbackUrlType = StreamFormat.values()[type.ordinal() + 1];
            }
            // Null and empty addresses are skipped, moving on to the next format.
            if (url != null && !url.isEmpty()) {
                return url;
            }
            type = playbackUrlType;
        }
        // Every format tried with no address: null is returned and INVALID tells callers nothing
        // is left.
        playbackUrlType = StreamFormat.INVALID;
        return null;
    }

    /**
     * Playback could not start: the error goes to the zone and the playback state is cleared.
     */
    void handlePlaybackFailure(boolean retry, ZoneId zone) {
        // Counted before the check, so after a reset the first two failures retry and the third
        // stops: counts 1 and 2 are below 3, count 3 is not.
        retryCount++;
        if (retry && retryCount < 3 && currentLiveStation != null) {
            // A retry walks the formats again from HLS.
            playbackUrlType = StreamFormat.HLS;
            new Thread(new LiveStationPlaybackTask(this, zone, player)).start();
            return;
        }
        // Giving up clears the source type and stops the player on a worker thread.
        activePlayerType = null;
        new Thread(new StopPlayerTask(this)).start();
    }

    void resetRetry() {
        // Until this runs, failures of earlier attempts still count toward the limit of 3.
        retryCount = 0;
    }

    LiveStation getCurrentLiveStation() {
        return currentLiveStation;
    }

    void setCurrentLiveStation(LiveStation station) {
        currentLiveStation = station;
    }

    void setActiveZone(ZoneId zone) {
        activeZone = zone;
    }

    /**
     * A new live station plays: the service is told it was played and a listener is registered.
     */
    void notifyStationChanged(LiveStation station) {
        // The previous station's song is cleared, then the play is reported on a worker thread.
        currentTrack = null;
        new Thread(new LiveRadioPlayedReporter(this)).start();
    }

    /** Reports the live station played, from where. */
    void reportLiveStationPlayed(int playedFrom, String stationId) throws IHeartRadioException {
        client.reportLiveStreamStarted(playedFrom, stationId, getUserId());
    }

    /** Registers the listener of a live station. */
    LiveRadioDataSet getLiveRadioByMarket(int stationId, boolean advancedMetaData) throws IHeartRadioException {
        return client.getLiveRadioStationsByType(stationId, advancedMetaData);
    }

    /**
     * Starts the reports of what plays: custom radio reports its first track and starts listener
     * tracking.
     */
    void startPlaybackReport(ZoneId zone) {
        activeZone = zone;
        // Records which source the reports started here belong to.
        currentPlayerType = activePlayerType;
        // Listener tracking runs only for custom radio with its station loaded.
        if (activePlayerType == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && customRadioInfo != null) {
            new Thread(new NewListenerTrackingTask(this, customRadioInfo.getId())).start();
        }
        // Live radio sends no stream-one report; the other loaded sources do.
        if (activePlayerType != null && activePlayerType != MediaSourceType.IHEARTRADIO_LIVE_RADIO) {
            new Thread(new StreamReportTask(this, activePlayerType, StreamReportType.REPORT_STREAM_ONE)).start();
        }
    }

    void startReportTimer() {
        // Any running timer is cancelled first, so a restart never leaves two timers pinging.
        stopReportTimer();
        if (reportIntervalSeconds > 0) {
            reportTimer = new Timer();
            // The interval is both the first delay and the period, computed in long milliseconds,
            // e.g. 30 seconds gives a first ping at 30 000 ms and then one every 30 000 ms.
            reportTimer.scheduleAtFixedRate(new CustomRadioPingTimerTask(this, player), reportIntervalSeconds * 1000L, reportIntervalSeconds * 1000L);
        }
    }

    void stopReportTimer() {
        if (reportTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is dropped and
            // startReportTimer makes a new one.
            reportTimer.cancel();
            reportTimer = null;
        }
    }

    String requestNewListenerTracking(String stationId, String appName, String gender, String age, String zip, long cacheBuster)
            throws IHeartRadioException {
        // Taken before the request, so it marks when tracking was asked for even if the request
        // throws.
        trackingTimestamp = System.currentTimeMillis();
        return client.requestNewListenerTracking(stationId, appName, gender, age, zip, cacheBuster);
    }

    String pingTracking(String name, long cacheBuster) throws IHeartRadioException {
        return client.pingTracking(name, cacheBuster);
    }

    Reporting reportStream(int secondsPlayed, int trackStatus, String payload, String stationId, int stationType, long time)
            throws IHeartRadioException {
        return client.sendReporting(secondsPlayed, trackStatus, payload, stationId, stationType, time);
    }

    /**
     * Ends the reports of the stream that plays; a finished or skipped track is reported as done.
     */
    void endStream(StreamReportType.StreamEndReason reason) {
        // Sends the stream-two report for the source playing, except for live radio and a plain
        // stop; e.g. STREAM_SKIPPED on a playlist sends it, STREAM_STOPPED does not.
        if (activePlayerType != null && activePlayerType != MediaSourceType.IHEARTRADIO_LIVE_RADIO
                && reason != StreamReportType.StreamEndReason.STREAM_STOPPED) {
            new Thread(new StreamReportTask(this, activePlayerType, StreamReportType.REPORT_STREAM_TWO)).start();
        }
        // Only app close and a station change stop pinging; a skip or completion keeps the custom
        // station's timer running.
        if (reason == StreamReportType.StreamEndReason.APP_CLOSED || reason == StreamReportType.StreamEndReason.STREAM_STATION_CHANGED) {
            stopReportTimer();
        }
    }

    void reportStreamEnd(StreamReportType.StreamEndReason reason) {
        endStream(reason);
    }

    FileCheckError createCustomRadioPlayer(CustomRadioInfo info, int maxItems, ZoneId zone) throws IHeartRadioException {
        if (info == null) {
            return FileCheckError.INVALID_METADATA;
        }
        // Streams are fetched before anything is torn down, so a failed or thrown fetch leaves the
        // current playback as it was; maxItems is both the limit and the count, with no seed
        // tracks and no skip.
        StreamingUrlInfo streams = client.getStreamingUrl(info.getId(), StationType.STATION_RADIO.ordinal(), getUserId(),
                PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_RADIO_ANON.getValue(), maxItems, new int[0], maxItems, 0);
        // An error array or no items maps to COULD_NOT_CONNECT_TO_STREAMING_SERVER.
        if (streams == null || streams.getErrors() != null || streams.getStreamItems() == null || streams.getStreamItems().length == 0) {
            return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }
        endStream(StreamReportType.StreamEndReason.STREAM_STATION_CHANGED);
        clearPlayback();
        customRadioInfo = info;
        customRadioStartCode = maxItems;
        streamingInfo = streams;
        // Starts at the first item; if the player refuses it, the old source has already been
        // cleared.
        return playStreamItem(0, MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, info.getName(), info.getId(), zone);
    }

    FileCheckError createStreamPlayer(StreamingUrlInfo info, int index, boolean shuffle, ZoneId zone) throws IHeartRadioException {
        if (info == null || info.getStreamItems() == null || info.getStreamItems().length == 0) {
            return FileCheckError.INVALID_METADATA;
        }
        // Refused before teardown, so the current source keeps playing.
        if (!hasFullSubscription()) {
            // Playlists are an All Access feature.
            IHeartRadioManager.getInstance().publishStatus(IHeartRadioError.IHEARTRADIO_PLAYBACK_ERROR, zone);
            return FileCheckError.UNSUPPORTED;
        }
        endStream(StreamReportType.StreamEndReason.STREAM_STATION_CHANGED);
        clearPlayback();
        streamingInfo = info;
        // Called after streamingInfo is set because the shuffle order needs the item count.
        setPlaylistShuffled(shuffle);
        // index is a queue position; with shuffle on it goes through the freshly built random
        // order.
        return playStreamItem(index, MediaSourceType.IHEARTRADIO_PLAYLIST, info.getPlaylistName(), info.getPlaylistId(), zone);
    }

    FileCheckError createTalkPlayer(TalkStation talkStation, int episodeIndex, ZoneId zone) throws IHeartRadioException {
        if (talkStation == null) {
            return FileCheckError.INVALID_METADATA;
        }
        // Asks for one item seeded by the station's start episode, with limit 0 and no skip.
        StreamingUrlInfo streams = client.getStreamingUrl(talkStation.getTalkStationId(), StationType.STATION_PODCAST.ordinal(), getUserId(),
                PlayedFromType.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue(), 0, new int[]{talkStation.getStartEpisodeId()}, 1, 0);
        if (streams == null || streams.getErrors() != null || streams.getStreamItems() == null || streams.getStreamItems().length == 0) {
            return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }
        endStream(StreamReportType.StreamEndReason.STREAM_STATION_CHANGED);
        clearPlayback();
        currentTalkStation = talkStation;
        // Kept as given; the episode actually playing comes from the stream answer below.
        talkEpisodeIndex = episodeIndex;
        currentTalkStreamItem = streams.getStreamItems()[0];
        Episode[] episodes = talkStation.getEpisodes();
        if (episodes != null) {
            // Picks the episode whose id matches the item's content; with duplicates the last
            // match wins, and no match leaves currentEpisode null.
            for (Episode episode : episodes) {
                if (episode.getEpisodeId() == currentTalkStreamItem.getItemContentId()) {
                    currentEpisode = episode;
                }
            }
        }
        // The talk path calls the player directly instead of playStreamItem, so playlistIndex and
        // currentStreamItem stay unset; the art is the seed show's image.
        FileCheckError error = player.startStream(currentTalkStreamItem.getStreamUrl(), talkStation.getName(), talkStation.getTalkStationId(),
                getUserId(), currentTalkStreamItem.getItemContent().getTitle(), talkStation.getName(), "",
                ImageUtils.getScaledImageUrl(String.valueOf(talkStation.getSeedShow()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE),
                MediaSourceType.IHEARTRADIO_CUSTOM_TALK, zone);
        // Reports start only when the player accepted the stream.
        if (error == FileCheckError.NO_ERROR) {
            activePlayerType = MediaSourceType.IHEARTRADIO_CUSTOM_TALK;
            startPlaybackReport(zone);
        }
        return error;
    }

    /**
     * Hands the stream item at the index to the zone's player.
     */
    private FileCheckError playStreamItem(int index, MediaSourceType source, String containerName, String containerId, ZoneId zone) {
        // streamingInfo must be set; every caller either checks it or has just set it.
        StreamItems[] items = streamingInfo.getStreamItems();
        // Bounds are checked on the queue position; a shuffle order built for this item list has
        // the same length, so the mapped position is in range as well.
        if (index < 0 || index >= items.length) {
            return FileCheckError.INVALID_METADATA;
        }
        StreamItems item = items[playOrder(index)];
        ItemContent content = item.getItemContent();
        // Missing content gives an empty title, artist, album and art instead of failing.
        String title = content != null ? content.getTitle() : "";
        String artist = content != null ? content.getArtistName() : "";
        String album = content != null ? content.getAlbumName() : "";
        String art = content != null ? ImageUtils.getScaledImageUrl(String.valueOf(content.getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE) : "";
        // A zone command carrying the controller is sent before every stream start.
        player.dispatchZoneCommand(zone, 391741, new Object[]{IHeartRadioController.getInstance()});
        FileCheckError error = player.startStream(item.getStreamUrl(), containerName, containerId, getUserId(), title, artist, album, art, source, zone);
        // Position, item, source and zone are recorded only on success, so a refused item leaves
        // the previous position for next and previous.
        if (error == FileCheckError.NO_ERROR) {
            playlistIndex = index;
            currentStreamItem = item;
            activePlayerType = source;
            activeZone = zone;
            startPlaybackReport(zone);
        }
        return error;
    }

    /** The item position to play for a queue position, in shuffled order when shuffle is on. */
    private int playOrder(int index) {
        // Plain position when shuffle is off or the order is missing or too short; e.g. order [2,
        // 0, 1] maps position 0 to item 2.
        return (playlistShuffled && shuffleOrder != null && index < shuffleOrder.size()) ? shuffleOrder.get(index) : index;
    }

    private void clearPlayback() {
        // Repeat mode, the shuffle flag, the retry count, the format walk, talkEpisodeIndex,
        // customRadioStartCode, the timer and account data are left untouched.
        currentLiveStation = null;
        currentTrack = null;
        currentTalkStation = null;
        currentEpisode = null;
        currentTalkStreamItem = null;
        customRadioInfo = null;
        streamingInfo = null;
        currentStreamItem = null;
        playlistIndex = 0;
        activePlayerType = null;
        shuffleOrder = null;
    }

    /**
     * Next track: a user skip on custom radio counts against the free account's skip limits.
     */
    boolean startPlayback(MediaSourceType source, boolean userAction, ZoneId zone) {
        // Only stream-item sources can advance; live radio and talk return false.
        if (streamingInfo == null || (source != MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && source != MediaSourceType.IHEARTRADIO_PLAYLIST)) {
            return false;
        }
        if (source == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && userAction) {
            if (isDailySkipLimitReached() || isHourlySkipLimitReached()) {
                // When both limits are reached, the daily one is the one published.
                IHeartRadioManager.getInstance().publishStatus(isDailySkipLimitReached() ? IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED
                        : IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED, zone);
                return false;
            }
            StreamingSkips skips = streamingInfo.getStreamSkips();
            if (skips != null && !hasFullSubscription()) {
                // Counts drop locally, e.g. 6 hourly and 12 daily skips left become 5 and 11.
                skips.setHourlySkipsRemaining(skips.getHourlySkipsRemaining() - 1);
                skips.setDailySkipsRemaining(skips.getDailySkipsRemaining() - 1);
            }
        }
        // A user skip and a natural end are reported with different reasons.
        endStream(userAction ? StreamReportType.StreamEndReason.STREAM_SKIPPED : StreamReportType.StreamEndReason.STREAM_COMPLETED);
        // REPEAT_ONE replays only on natural completion; e.g. at index 4, completion replays 4
        // while a user skip plays 5.
        int next = repeatMode == RepeatMode.REPEAT_ONE && !userAction ? playlistIndex : playlistIndex + 1;
        // Past the end, a playlist under REPEAT_ALL wraps to 0; custom radio, or a playlist
        // without repeat-all, stops on a worker thread.
        if (next >= streamingInfo.getStreamItems().length) {
            if (source == MediaSourceType.IHEARTRADIO_PLAYLIST && repeatMode == RepeatMode.REPEAT_ALL) {
                next = 0;
            } else {
                new Thread(new StopPlayerTask(this)).start();
                return false;
            }
        }
        // For custom radio customRadioInfo is read here, so it must be loaded together with
        // streamingInfo.
        String name = source == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO ? customRadioInfo.getName() : streamingInfo.getPlaylistName();
        String id = source == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO ? customRadioInfo.getId() : streamingInfo.getPlaylistId();
        return playStreamItem(next, source, name, id, zone) == FileCheckError.NO_ERROR;
    }

    /** Previous track, for playlists only. */
    boolean queueTrack(MediaSourceType source, boolean userAction, ZoneId zone) {
        if (source != MediaSourceType.IHEARTRADIO_PLAYLIST || streamingInfo == null) {
            return false;
        }
        // Before the first item REPEAT_ALL wraps to the last, e.g. with 10 items index 0 goes to
        // 9; otherwise nothing changes and false is returned.
        int previous = playlistIndex - 1;
        if (previous < 0) {
            if (repeatMode != RepeatMode.REPEAT_ALL) {
                return false;
            }
            previous = streamingInfo.getStreamItems().length - 1;
        }
        // Reported as a skip; no skip-limit check applies on this playlist-only path.
        endStream(StreamReportType.StreamEndReason.STREAM_SKIPPED);
        return playStreamItem(previous, source, streamingInfo.getPlaylistName(), streamingInfo.getPlaylistId(), zone) == FileCheckError.NO_ERROR;
    }

    /** Plays the current track again. */
    boolean startTrack(MediaSourceType source, ZoneId zone, boolean play) {
        // Live radio restarts by rebuilding the station's player, which also walks the formats
        // from HLS again.
        if (source == MediaSourceType.IHEARTRADIO_LIVE_RADIO && currentLiveStation != null) {
            return createLivePlayer(currentLiveStation, zone) == FileCheckError.NO_ERROR;
        }
        if (streamingInfo == null) {
            return false;
        }
        // Name and id come from custom radio when loaded, otherwise from the playlist; the current
        // queue position is played again with the given source.
        String name = customRadioInfo != null ? customRadioInfo.getName() : streamingInfo.getPlaylistName();
        String id = customRadioInfo != null ? customRadioInfo.getId() : streamingInfo.getPlaylistId();
        return playStreamItem(playlistIndex, source, name, id, zone) == FileCheckError.NO_ERROR;
    }

    /**
     * Whether next is possible: custom radio stops at the skip limits of a free account.
     */
    PlayerBase prepareTrack(MediaSourceType source, boolean userAction, ZoneId zone) {
        if (source == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) {
            // A free account at a limit with userAction true gets listenerInstance, e.g. 0 hourly
            // skips left; otherwise playerInstance.
            return userAction && (isDailySkipLimitReached() || isHourlySkipLimitReached()) ? PlayerRegistry.listenerInstance : PlayerRegistry.playerInstance;
        }
        if (source == MediaSourceType.IHEARTRADIO_PLAYLIST && streamingInfo != null) {
            // The last item without REPEAT_ALL gives sessionInstance, e.g. index 4 of 5 items; an
            // empty list does too, since index 0 is at least -1.
            return playlistIndex >= streamingInfo.getStreamItems().length - 1 && repeatMode != RepeatMode.REPEAT_ALL ? PlayerRegistry.sessionInstance : PlayerRegistry.playerInstance;
        }
        // Any other source, or a playlist with nothing loaded, gets eventInstance.
        return PlayerRegistry.eventInstance;
    }

    /** Whether previous is possible: only in playlists. */
    PlayerBase getPlayer(MediaSourceType source) {
        if (source == MediaSourceType.IHEARTRADIO_PLAYLIST) {
            // The first item without REPEAT_ALL gives managerInstance, otherwise playerInstance;
            // other sources get eventInstance.
            return playlistIndex == 0 && repeatMode != RepeatMode.REPEAT_ALL ? PlayerRegistry.managerInstance : PlayerRegistry.playerInstance;
        }
        return PlayerRegistry.eventInstance;
    }

    /**
     * A live station's song changed: it is what the now-playing screen shows.
     */
    void updateNowPlaying(ZoneId zone, String title, String songSpot, String artistId, String trackId, String cartCutId) {
        // Ignored unless live radio is the active source; only the title and track id are kept.
        if (activePlayerType == MediaSourceType.IHEARTRADIO_LIVE_RADIO) {
            Track track = new Track();
            track.setTitle(title);
            // The stream's tags name the track by id; a track with an id can be voted on.
            track.setTrackId(org.apache.commons.lang3.math.NumberUtils.toInt(trackId));
            track.setVotingEnabled(track.getTrackId() > 0);
            currentTrack = track;
        }
    }

    StreamingFormat resolveTrack(String trackUrl, ZoneId zone) {
        // Decided by the address text alone: anything containing .m3u8 is HLS, everything else,
        // null included, is UNKNOWN.
        return trackUrl != null && trackUrl.contains(".m3u8") ? StreamingFormat.HLS : StreamingFormat.UNKNOWN;
    }

    void reset() {
        // STREAM_STOPPED sends no end report and does not stop the timer itself, so the timer is
        // stopped explicitly next.
        endStream(StreamReportType.StreamEndReason.STREAM_STOPPED);
        stopReportTimer();
        clearPlayback();
    }

    /**
     * The address a preset keeps for the source: the station playing.
     */
    String createStreamUrl(MediaSourceType source, long id) {
        switch (source) {
            case IHEARTRADIO_LIVE_RADIO:
                return currentLiveStation != null ? "iheartradio://live/" + currentLiveStation.getId() : "";
            case IHEARTRADIO_CUSTOM_RADIO:
                return customRadioInfo != null ? "iheartradio://custom/" + customRadioInfo.getId() : "";
            case IHEARTRADIO_CUSTOM_TALK:
                return currentTalkStation != null ? "iheartradio://talk/" + currentTalkStation.getTalkStationId() : "";
            case IHEARTRADIO_PLAYLIST:
                return streamingInfo != null ? "iheartradio://playlist/" + streamingInfo.getPlaylistId() : "";
            default:
                return "";
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /** Playlists cycle OFF, ALL, ONE and back to OFF. */
    void cycleRepeatMode() {
        switch (repeatMode) {
            case REPEAT_OFF:
                repeatMode = RepeatMode.REPEAT_ALL;
                break;
            case REPEAT_ALL:
                repeatMode = RepeatMode.REPEAT_ONE;
                break;
            // Any other mode, REPEAT_ONE included, goes back to OFF.
            default:
                repeatMode = RepeatMode.REPEAT_OFF;
                break;
        }
    }

    boolean isPlaylistShuffled() {
        return playlistShuffled;
    }

    void setPlaylistShuffled(boolean shuffled) {
        playlistShuffled = shuffled;
        // The old order is dropped, so switching shuffle on again reshuffles.
        shuffleOrder = null;
        // With nothing loaded the flag is set but no order is built, and playOrder uses plain
        // positions.
        if (shuffled && streamingInfo != null && streamingInfo.getStreamItems() != null) {
            shuffleOrder = new ArrayList<>();
            for (int i = 0; i < streamingInfo.getStreamItems().length; i++) {
                shuffleOrder.add(i);
            }
            // Collections.shuffle gives a fresh random permutation, e.g. 3 items may become [2, 0,
            // 1]; playlistIndex is not remapped, so playback continues from the same queue
            // position in the new order.
            java.util.Collections.shuffle(shuffleOrder);
        }
    }

    void setAutoplay(boolean shuffled) {
        // Same effect as setPlaylistShuffled.
        setPlaylistShuffled(shuffled);
    }

    MediaSourceType getPlayerType() {
        return activePlayerType;
    }

    Track getCurrentTrack() {
        return currentTrack;
    }

    /** Shows a live station's song as played; a null item clears it. */
    void setNowPlaying(Track track) {
        currentTrack = track;
    }

    void playTrack(int trackId, String sessionToken, boolean play, boolean lastStation, ZoneId zone) throws IHeartRadioException {
        // Keeps the first track of the answer; an empty answer leaves the current track as it was,
        // and nothing is started on a zone.
        TrackDataSet tracks = client.getTrack(trackId);
        if (tracks != null && tracks.getTracks() != null && tracks.getTracks().length > 0) {
            currentTrack = tracks.getTracks()[0];
        }
    }

    TalkStation getCurrentTalkStation() {
        return currentTalkStation;
    }

    StreamItems getCurrentTalkStreamItem() {
        return currentTalkStreamItem;
    }

    Episode getCurrentEpisode() {
        return currentEpisode;
    }

    int getTalkEpisodeIndex() {
        return talkEpisodeIndex;
    }

    CustomRadioInfo getCustomRadioInfo() {
        return customRadioInfo;
    }

    int getCustomRadioStartCode() {
        return customRadioStartCode;
    }

    StreamingUrlInfo getStreamingInfo() {
        return streamingInfo;
    }

    StreamItems getCurrentStreamItem() {
        return currentStreamItem;
    }

    int getPlaylistIndex() {
        // A queue position, which differs from the item position while shuffle is on.
        return playlistIndex;
    }
}
