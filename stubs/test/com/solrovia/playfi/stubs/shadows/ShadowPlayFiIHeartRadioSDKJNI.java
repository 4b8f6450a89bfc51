/*
 * Loads the data file once on first use, which also seeds the playlist map, and keeps the session
 * in static fields that the Robolectric resetter clears: the signed-in and activated flags, the
 * subscription override, favourites, followed podcasts, playlists, custom stations, played live
 * stations and the report and vote logs. Catalogue calls look things up in the loaded JSON, while
 * many of the user's calls first pass checkSignedIn, and the playlist calls pass checkPlaylists,
 * which also needs the PREMIUM subscription. liveStream builds live station addresses and, for a
 * base on the loopback audio server, also sets the tags that stream sends. Custom station ids are
 * "cr-" plus seed type and seed id, so creating the same seed again returns the stored station.
 * Tests read back what the app did through getReports, getThumbs and getFavorites.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.Category;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.City;
import com.solrovia.playfi.sdk.iheartradio.Country;
import com.solrovia.playfi.sdk.iheartradio.CodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.EpisodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.FavoriteStation;
import com.solrovia.playfi.sdk.iheartradio.FollowedPodcastDataSet;
import com.solrovia.playfi.sdk.iheartradio.ForYou;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
import com.solrovia.playfi.sdk.iheartradio.Genre;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ItemContent;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioStationRecommendation;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.Login;
import com.solrovia.playfi.sdk.iheartradio.MarketDataSet;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.PodcastDataSet;
import com.solrovia.playfi.sdk.iheartradio.Profile;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.RegisterClient;
import com.solrovia.playfi.sdk.iheartradio.Reporting;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.State;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.StreamingSkips;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.iheartradio.TrackDataSet;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;
import com.solrovia.playfi.sdk.iheartradio.UserSubscriptionInfo;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native iHeartRadio library (libplayfiiheartradio) behind
 * com.solrovia.playfi.sdk.iheartradio.PlayFiIHeartRadioSDKJNI, answering from
 * stubs/data/iheartradio.json: sign-in (user and password, or an activated device), profile,
 * subscription, states, cities, markets, genres, live stations (by market and genre; a station's
 * stream sends its now-playing track's tags), podcasts and
 * their episodes, search (filtered on the query), custom stations seeded by an artist, track or
 * live station, the user's stations (the live stations played or made favourites and the custom
 * stations, as recently played), followed podcasts and playlists (which calls change), stream
 * addresses and reports. The account has the free subscription unless a test calls
 * {@link #setSubscription(String)}; a device is activated only when a test calls
 * {@link #activateDevice()}.
 */
@Implements(className = "com.solrovia.playfi.sdk.iheartradio.PlayFiIHeartRadioSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiIHeartRadioSDKJNI {

    private static final int INVALID_USER = 101;
    private static final int INVALID_PASSWORD = 106;
    private static final int USER_LOGGED_OUT = 2;
    private static final int NOT_FOUND = 404;
    /** The service's answer to a code request from a device that is already registered. */
    private static final int DEVICE_ALREADY_REGISTERED = 125;

    private static JSONObject data;
    private static boolean signedIn;
    private static String subscription;
    private static boolean activated;
    private static final List<String> favorites = new ArrayList<>();
    private static final List<Integer> followed = new ArrayList<>();
    private static final Map<String, CuratedPlaylists> playlists = new LinkedHashMap<>();
    private static final Map<String, CustomRadioInfo> customStations = new LinkedHashMap<>();
    /** The live stations played, by id, with when they were last played. */
    private static final Map<String, Long> playedLive = new LinkedHashMap<>();
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> thumbs = Collections.synchronizedList(new ArrayList<String>());
    private static int nextPlaylist = 900;

    /** A test's own account may have another subscription ("PLUS", "PREMIUM"). */
    public static void setSubscription(String type) {
        subscription = type;
    }

    /** The user entered this device's code on the activation page. */
    public static void activateDevice() {
        activated = true;
    }

    public static List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Votes received, each as "up|down|reset trackId stationId". */
    public static List<String> getThumbs() {
        return new ArrayList<>(thumbs);
    }

    public static List<String> getFavorites() {
        return new ArrayList<>(favorites);
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        subscription = null;
        activated = false;
        favorites.clear();
        followed.clear();
        playlists.clear();
        customStations.clear();
        playedLive.clear();
        reports.clear();
        thumbs.clear();
        nextPlaylist = 900;
    }

    /** The streaming host of the data; a base starting with "/" names a path of the loopback audio stand-in. */
    private static String streamBase() {
        String base = data().optString("streamBase");
        return base.startsWith("/") ? AudioStreamServer.url(base) : base;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("iheartradio");
            JSONArray lists = data.optJSONArray("playlists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject spec = lists.optJSONObject(i);
                playlists.put(spec.optString("id"), playlist(spec.optString("id"), spec.optString("name"), spec.optString("description"),
                        ints(spec.optJSONArray("tracks"))));
            }
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static String subscription() {
        return subscription != null ? subscription : account().optString("subscription");
    }

    private static Error[] error(int code, String text) {
        Error error = new Error();
        error.setCode(code);
        error.setDescription(text);
        error.setMessageArray(new String[]{text});
        return new Error[]{error};
    }

    private static boolean checkSignedIn(IHeartRadioException exception) {
        if (!signedIn) {
            exception.setErrorEnum(USER_LOGGED_OUT);
        }
        return signedIn;
    }

    private static int[] ints(JSONArray array) {
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    private static JSONObject find(String listName, long id) {
        JSONArray list = data().optJSONArray(listName);
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    // -- Account -- //

    @Implementation
    protected static void initNative(String deviceId, String serverPort, String serverUrl, IHeartRadioException exception) {
        data();
    }

    @Implementation
    protected static RegisterClient registorNewClientNative(String osVersion, String appName, String platform, IHeartRadioException exception) {
        RegisterClient client = new RegisterClient();
        client.setClientInstanceId(0);
        return client;
    }

    @Implementation
    protected static Login loginNative(String username, String password, IHeartRadioException exception) {
        Login login = new Login();
        if (username == null || !username.equalsIgnoreCase(account().optString("username"))) {
            login.setErrors(error(INVALID_USER, "Unknown user"));
        } else if (password == null || !password.equals(account().optString("password"))) {
            login.setErrors(error(INVALID_PASSWORD, "Wrong password"));
        } else {
            signedIn = true;
            login.setProfileId(account().optLong("profileId"));
            login.setSessionId(account().optString("sessionId"));
        }
        return login;
    }

    @Implementation
    protected static Login Login3rdPartyNative(String accountId, String timeStamp, String signature, String language, boolean keepInfo,
                                               IHeartRadioException exception) {
        Login login = new Login();
        if (!activated) {
            login.setErrors(error(INVALID_USER, "Device not activated"));
        } else {
            signedIn = true;
            login.setProfileId(account().optLong("profileId"));
            login.setSessionId(account().optString("sessionId"));
        }
        return login;
    }

    @Implementation
    protected static void logoutNative(IHeartRadioException exception) {
        signedIn = false;
    }

    @Implementation
    protected static void cleanupNative() {
        signedIn = false;
    }

    @Implementation
    protected static Profile getProfileNative(IHeartRadioException exception) {
        checkSignedIn(exception);
        return new Profile();
    }

    @Implementation
    protected static UserSubscriptionInfo locationConfigurationNative(String profileId, String sessionId, IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        UserSubscriptionInfo info = new UserSubscriptionInfo();
        info.setSubscriptionType(subscription());
        info.setCountryCode(account().optString("countryCode"));
        info.setSupported(true);
        return info;
    }

    @Implementation
    protected static UserSubscriptionInfo getUserSubscriptionNative(String id, String promoCode, String cookies, String trackingId, String id1,
                                                                    String email, String firstName, String lastName, String password,
                                                                    String password1, IHeartRadioException exception) {
        return locationConfigurationNative(id, "", exception);
    }

    @Implementation
    protected static CodeDataSet getCodeNative(String deviceId, String country, IHeartRadioException exception) {
        CodeDataSet codes = new CodeDataSet();
        if (activated) {
            codes.setErrors(error(DEVICE_ALREADY_REGISTERED, "Device already registered"));
        } else {
            codes.setCode(account().optString("deviceCode"));
        }
        return codes;
    }

    @Implementation
    protected static DeviceProfile getStatusNative(String deviceId, String code, IHeartRadioException exception) {
        DeviceProfile profile = new DeviceProfile();
        profile.setSuccess(activated);
        return profile;
    }

    @Implementation
    protected static DeviceProfile removeDeviceProfileNative(String deviceId, String profileId, IHeartRadioException exception) {
        activated = false;
        DeviceProfile profile = new DeviceProfile();
        profile.setSuccess(true);
        return profile;
    }

    @Implementation
    protected static boolean notForMeNative(String id, String value, IHeartRadioException exception) {
        return checkSignedIn(exception);
    }

    // -- Location and catalogue -- //

    @Implementation
    protected static StateDataSet getStateListNative(IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("states");
        State[] states = new State[list.length()];
        for (int i = 0; i < states.length; i++) {
            states[i] = state(list.optJSONObject(i));
        }
        StateDataSet set = new StateDataSet();
        set.setStateInfo(states);
        return set;
    }

    private static State state(JSONObject spec) {
        State state = new State();
        state.setStateId(spec.optString("id"));
        state.setStateName(spec.optString("name"));
        state.setStateAbbreviation(spec.optString("abbreviation"));
        JSONObject country = spec.optJSONObject("country");
        if (country != null) {
            Country stateCountry = new Country();
            stateCountry.setCountryId(country.optString("id"));
            stateCountry.setName(country.optString("name"));
            stateCountry.setAbbreviation(country.optString("abbreviation"));
            state.setCountry(stateCountry);
        }
        return state;
    }

    @Implementation
    protected static CitiesDataSet getCitiesListNative(IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("cities");
        City[] cities = new City[list.length()];
        for (int i = 0; i < cities.length; i++) {
            JSONObject spec = list.optJSONObject(i);
            cities[i] = new City();
            cities[i].setCityId(spec.optString("id"));
            cities[i].setName(spec.optString("name"));
            cities[i].setAbbreviation(spec.optString("abbreviation"));
            cities[i].setStateInfo(state(find("states", spec.optLong("state"))));
        }
        CitiesDataSet set = new CitiesDataSet();
        set.setCities(cities);
        return set;
    }

    /** Markets by zip code or city (an empty filter lists them all). */
    @Implementation
    protected static MarketDataSet[] getMarketListNative(int offset, int limit, String city, String marketId, String state, String zip,
                                                         String latitude, String longitude, String settings, boolean useIp, String extra,
                                                         IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("markets");
        List<MarketDataSet> markets = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject spec = list.optJSONObject(i);
            if ((zip == null || zip.isEmpty() || zip.equals(spec.optString("zip"))) && ServiceData.matches(spec.optString("city"), city)) {
                JSONObject stateSpec = find("states", spec.optLong("stateId"));
                MarketDataSet market = new MarketDataSet();
                market.setMarketId(spec.optString("id"));
                market.setCity(spec.optString("city"));
                market.setCityId(spec.optString("cityId"));
                market.setStateId(spec.optString("stateId"));
                market.setStateName(stateSpec.optString("name"));
                market.setStateAbbreviation(stateSpec.optString("abbreviation"));
                markets.add(market);
            }
        }
        return markets.toArray(new MarketDataSet[0]);
    }

    @Implementation
    protected static GenreDataSet getLiveRadioGenreListNative(IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("genres");
        Genre[] genres = new Genre[list.length()];
        for (int i = 0; i < genres.length; i++) {
            genres[i] = new Genre();
            genres[i].setGenreId(list.optJSONObject(i).optInt("id"));
            genres[i].setGenreName(list.optJSONObject(i).optString("name"));
        }
        GenreDataSet set = new GenreDataSet();
        set.setGenreInfo(genres);
        return set;
    }

    /** A live station's stream address; its stream sends the tags of the track the data says it plays. */
    private static String liveStream(JSONObject spec, String extension) {
        String path = data().optString("streamBase") + "live/" + spec.optInt("id") + extension;
        JSONObject track = find("tracks", spec.optLong("nowPlaying"));
        if (track != null && path.startsWith("/")) {
            AudioStreamServer.setStreamTitle(path, "text=\"" + track.optString("title") + "\" song_spot=\"M\" TAID=\""
                    + track.optInt("artist") + "\" TPID=\"" + track.optInt("id") + "\" cartcutId=\"0\"");
        }
        return streamBase() + "live/" + spec.optInt("id") + extension;
    }

    private static LiveStation liveStation(JSONObject spec) {
        LiveStation station = new LiveStation();
        station.setId(spec.optInt("id"));
        station.setName(spec.optString("name"));
        station.setDescription(spec.optString("description"));
        station.setCallLetters(spec.optString("callLetters"));
        station.setBand(spec.optString("band"));
        station.setFreq(spec.optString("freq"));
        station.setCume(spec.optLong("cume"));
        station.setIsActive(true);
        station.setHlsStream(liveStream(spec, ".m3u8"));
        station.setShoutcastStream(liveStream(spec, ".mp3"));
        JSONObject market = find("markets", spec.optLong("market"));
        MarketDataSet stationMarket = new MarketDataSet();
        stationMarket.setMarketId(market.optString("id"));
        stationMarket.setCity(market.optString("city"));
        stationMarket.setCityId(market.optString("cityId"));
        stationMarket.setStateId(market.optString("stateId"));
        station.setMarkets(new MarketDataSet[]{stationMarket});
        Genre genre = new Genre();
        genre.setGenreId(spec.optInt("genre"));
        // A station's genre entry names the genre by its id, as the genre list does.
        genre.setId(spec.optInt("genre"));
        station.setGenres(new Genre[]{genre});
        return station;
    }

    /** Live stations of a market and/or genre (empty filters list them all). */
    @Implementation
    protected static LiveStationDataSet getLiveStationListNative(int offset, int limit, String countryCode, String marketId, String genreId,
                                                                 String stateId, String city, String latitude, String longitude, boolean hideNews,
                                                                 String zip, IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("liveStations");
        List<LiveStation> stations = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject spec = list.optJSONObject(i);
            if ((marketId == null || marketId.isEmpty() || marketId.equals(spec.optString("market")))
                    && (genreId == null || genreId.isEmpty() || genreId.equals(spec.optString("genre")))) {
                stations.add(liveStation(spec));
            }
        }
        List<LiveStation> page = stations.subList(Math.min(offset, stations.size()), Math.min(offset + Math.max(limit, 0), stations.size()));
        LiveStationDataSet set = new LiveStationDataSet();
        set.setLiveStation(page.toArray(new LiveStation[0]));
        return set;
    }

    @Implementation
    protected static LiveStationDataSet getLiveStationDeltaNative(int limit, int offset, long since, IHeartRadioException exception) {
        LiveStationDataSet set = new LiveStationDataSet();
        set.setLiveStation(new LiveStation[0]);
        return set;
    }

    @Implementation
    protected static LiveRadioStationRecommendation getLiveRadioStationsRecommendationNative(int stationId, IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("liveStations");
        JSONObject station = find("liveStations", stationId);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; station != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id") != stationId && list.optJSONObject(i).optInt("genre") == station.optInt("genre")) {
                ids.add(list.optJSONObject(i).optInt("id"));
            }
        }
        int[] recommendations = new int[ids.size()];
        for (int i = 0; i < recommendations.length; i++) {
            recommendations[i] = ids.get(i);
        }
        LiveRadioStationRecommendation recommendation = new LiveRadioStationRecommendation();
        recommendation.setLiveRadioStationRecs(recommendations);
        return recommendation;
    }

    @Implementation
    protected static ArtistDataSet getSimilarArtistByArtistIdNative(int artistId, IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("artists");
        List<Artist> artists = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id") != artistId) {
                artists.add(artist(list.optJSONObject(i)));
            }
        }
        ArtistDataSet set = new ArtistDataSet();
        set.setArtists(artists.toArray(new Artist[0]));
        return set;
    }

    private static Artist artist(JSONObject spec) {
        Artist artist = new Artist();
        artist.setArtistId(spec.optInt("id"));
        artist.setArtistName(spec.optString("name"));
        return artist;
    }

    private static Track track(JSONObject spec) {
        Track track = new Track();
        track.setTrackId(spec.optInt("id"));
        track.setTitle(spec.optString("title"));
        track.setArtistName(find("artists", spec.optLong("artist")).optString("name"));
        track.setAlbum(spec.optString("album"));
        return track;
    }

    @Implementation
    protected static TrackDataSet getTrackByTrackIdNative(int trackId, IHeartRadioException exception) {
        TrackDataSet set = new TrackDataSet();
        JSONObject spec = find("tracks", trackId);
        set.setTracks(spec == null ? new Track[0] : new Track[]{track(spec)});
        return set;
    }

    /** The top hit's kind; the native library writes this field directly, as it has no setter. */
    private static void setFormat(SearchSuperSet result, String format) {
        try {
            java.lang.reflect.Field field = SearchSuperSet.class.getDeclaredField("mFormat");
            field.setAccessible(true);
            field.set(result, format);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static SearchSuperSet searchAllNative(String query, String startIndex, String maxRows, String type, String sort, int limit,
                                                    boolean tracks, boolean artists, boolean stations, boolean featured, boolean talk,
                                                    boolean albums, boolean genres, boolean keywords, boolean podcasts, boolean playlistsToo,
                                                    boolean bestMatch, IHeartRadioException exception) {
        SearchSuperSet result = new SearchSuperSet();
        List<Artist> foundArtists = new ArrayList<>();
        JSONArray list = data().optJSONArray("artists");
        for (int i = 0; artists && i < list.length(); i++) {
            if (ServiceData.matches(list.optJSONObject(i).optString("name"), query)) {
                foundArtists.add(artist(list.optJSONObject(i)));
            }
        }
        List<Track> foundTracks = new ArrayList<>();
        list = data().optJSONArray("tracks");
        for (int i = 0; tracks && i < list.length(); i++) {
            Track track = track(list.optJSONObject(i));
            if (ServiceData.matches(track.getTitle() + " " + track.getArtistName(), query)) {
                foundTracks.add(track);
            }
        }
        List<Station> foundStations = new ArrayList<>();
        list = data().optJSONArray("liveStations");
        for (int i = 0; stations && i < list.length(); i++) {
            JSONObject spec = list.optJSONObject(i);
            if (ServiceData.matches(spec.optString("name") + " " + spec.optString("callLetters") + " " + spec.optString("description"), query)) {
                Station station = new Station();
                station.setStationId(spec.optInt("id"));
                station.setName(spec.optString("name"));
                station.setDescription(spec.optString("description"));
                station.setStationType("LIVE");
                foundStations.add(station);
            }
        }
        List<Podcast> foundPodcasts = new ArrayList<>();
        list = data().optJSONArray("podcasts");
        for (int i = 0; podcasts && i < list.length(); i++) {
            if (ServiceData.matches(list.optJSONObject(i).optString("title"), query)) {
                foundPodcasts.add(podcast(list.optJSONObject(i)));
            }
        }
        List<Playlists> foundPlaylists = new ArrayList<>();
        for (CuratedPlaylists playlist : playlists.values()) {
            if (playlistsToo && ServiceData.matches(playlist.getName(), query)) {
                foundPlaylists.add(playlist);
            }
        }
        result.setArtists(foundArtists.toArray(new Artist[0]));
        result.setTracks(foundTracks.toArray(new Track[0]));
        result.setStations(foundStations.toArray(new Station[0]));
        result.setFeaturedStations(new Station[0]);
        result.setPodcasts(foundPodcasts.toArray(new Podcast[0]));
        result.setPlaylists(foundPlaylists.toArray(new Playlists[0]));
        result.setTotalArtists(foundArtists.size());
        result.setTotalTracks(foundTracks.size());
        result.setTotalStations(foundStations.size());
        result.setTotalPodcasts(foundPodcasts.size());
        result.setTotalPlaylists(foundPlaylists.size());
        if (!foundStations.isEmpty()) {
            result.setTopHitId(foundStations.get(0).getStationId());
            result.setContentId(foundStations.get(0).getStationId());
            setFormat(result, "STATION");
        } else if (!foundArtists.isEmpty()) {
            result.setTopHitId(foundArtists.get(0).getArtistId());
            setFormat(result, "ARTIST");
        }
        return result;
    }

    @Implementation
    protected static ForYouDataSet getForYouListNative(int offset, int limit, int campaign, String latitude, String longitude, String profileId,
                                                       IHeartRadioException exception) {
        List<ForYou> items = new ArrayList<>();
        JSONArray list = data().optJSONArray("liveStations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject spec = list.optJSONObject(i);
            ForYou item = new ForYou();
            item.setName(spec.optString("name"));
            item.setType("LR");
            // The native library fills the field itself; the model has no setter for it.
            org.robolectric.util.ReflectionHelpers.setField(item, "mSubType", "LIVE");
            item.setContentId(spec.optLong("id"));
            item.setDescription(spec.optString("description"));
            item.setHlsStream(liveStream(spec, ".m3u8"));
            items.add(item);
        }
        ForYouDataSet set = new ForYouDataSet();
        set.setForYou(items.subList(Math.min(offset, items.size()), Math.min(offset + Math.max(limit, 0), items.size())).toArray(new ForYou[0]));
        return set;
    }

    // -- Podcasts -- //

    @Implementation
    protected static CategoryDataSet getPodcastCatergoryListNative(IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("podcastCategories");
        Category[] categories = new Category[list.length()];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = new Category();
            categories[i].setCategoryId(list.optJSONObject(i).optInt("id"));
            categories[i].setName(list.optJSONObject(i).optString("name"));
        }
        CategoryDataSet set = new CategoryDataSet();
        set.setCategories(categories);
        return set;
    }

    private static Podcast podcast(JSONObject spec) {
        Podcast podcast = new Podcast();
        podcast.setPodcastId(spec.optInt("id"));
        podcast.setTitle(spec.optString("title"));
        podcast.setSubtitle(spec.optString("subtitle"));
        podcast.setDescription(spec.optString("subtitle"));
        podcast.setImage("https://images.stand-in.invalid/iheart/show-" + spec.optInt("id") + ".jpg");
        return podcast;
    }

    @Implementation
    protected static PodcastDataSet getPodcastsByCategoryNative(int categoryId, IHeartRadioException exception) {
        JSONArray list = data().optJSONArray("podcasts");
        List<Podcast> podcasts = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("category") == categoryId) {
                podcasts.add(podcast(list.optJSONObject(i)));
            }
        }
        PodcastDataSet set = new PodcastDataSet();
        set.setPodcast(podcasts.toArray(new Podcast[0]));
        set.setPodcastsCount(podcasts.size());
        set.setCategoryId(categoryId);
        return set;
    }

    private static Episode[] episodes(JSONObject podcast) {
        JSONArray list = podcast.optJSONArray("episodes");
        Episode[] episodes = new Episode[list.length()];
        for (int i = 0; i < episodes.length; i++) {
            JSONObject spec = list.optJSONObject(i);
            episodes[i] = new Episode();
            episodes[i].setEpisodeId(spec.optInt("id"));
            episodes[i].setPodcastId(podcast.optInt("id"));
            episodes[i].setTitle(spec.optString("title"));
            episodes[i].setDescription(spec.optString("description"));
            episodes[i].setDuration(spec.optInt("duration"));
            episodes[i].setStartDate(spec.optLong("start"));
        }
        return episodes;
    }

    @Implementation
    protected static EpisodeDataSet getPodcastEpisodesNative(int podcastId, int limit, String nextPage, IHeartRadioException exception) {
        EpisodeDataSet set = new EpisodeDataSet();
        JSONObject podcast = find("podcasts", podcastId);
        set.setEpisode(podcast == null ? new Episode[0] : episodes(podcast));
        return set;
    }

    /** The talk station a podcast plays from. */
    @Implementation
    protected static TalkStationDataSet addTalkStationNative(int podcastId, boolean advancedMetaData, IHeartRadioException exception) {
        TalkStationDataSet set = new TalkStationDataSet();
        JSONObject podcast = find("podcasts", podcastId);
        if (podcast == null) {
            set.setErrors(error(NOT_FOUND, "No such podcast"));
            return set;
        }
        TalkStation station = new TalkStation();
        station.setTalkStationId("ct-" + podcastId);
        station.setName(podcast.optString("title"));
        station.setSeedShow(podcastId);
        station.setEpisode(episodes(podcast));
        station.setStartEpisodeId(station.getEpisodes()[0].getEpisodeId());
        set.setTalkStations(new TalkStation[]{station});
        return set;
    }

    @Implementation
    protected static boolean followPodcastByIdNative(int podcastId, IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (!followed.contains(podcastId)) {
            followed.add(podcastId);
        }
        return true;
    }

    @Implementation
    protected static boolean unfollowPodcastByIdNative(int podcastId, IHeartRadioException exception) {
        return checkSignedIn(exception) && followed.remove(Integer.valueOf(podcastId));
    }

    @Implementation
    protected static FollowedPodcastDataSet getAllFollowedPodcastsNative(int limit, IHeartRadioException exception) {
        List<Podcast> podcasts = new ArrayList<>();
        for (Integer id : followed) {
            podcasts.add(podcast(find("podcasts", id)));
        }
        FollowedPodcastDataSet set = new FollowedPodcastDataSet();
        set.setPodcasts(podcasts.toArray(new Podcast[0]));
        return set;
    }

    // -- The user's stations -- //

    @Implementation
    protected static boolean addStationToFavoriteNative(String stationId, String type, IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (!favorites.contains(stationId)) {
            favorites.add(stationId);
        }
        return true;
    }

    @Implementation
    protected static boolean removeStationFromFavoriteNative(String type, String stationId, IHeartRadioException exception) {
        return checkSignedIn(exception) && favorites.remove(stationId);
    }

    @Implementation
    protected static boolean isStationFavoriteNative(String stationId, IHeartRadioException exception) {
        return favorites.contains(stationId);
    }

    @Implementation
    protected static FavoriteStation[] getFavoriteStationListNative(int offset, int limit, IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<FavoriteStation> stations = new ArrayList<>();
        for (String id : favorites) {
            FavoriteStation station = new FavoriteStation();
            station.setId(id);
            JSONObject live = id.matches("\\d+") ? find("liveStations", Long.parseLong(id)) : null;
            station.setName(live != null ? live.optString("name") : customStations.containsKey(id) ? customStations.get(id).getName() : id);
            stations.add(station);
        }
        return stations.subList(Math.min(offset, stations.size()), Math.min(offset + Math.max(limit, 0), stations.size())).toArray(new FavoriteStation[0]);
    }

    /**
     * The user's stations: the live stations played or made favourites, then the custom stations,
     * each flagged when it is a favourite.
     */
    @Implementation
    protected static RecentPlayListInfo getRecentlyPlayedStationsNative(int offset, int limit, int sortKey, int campaign, IHeartRadioException exception) {
        List<String> liveIds = new ArrayList<>(playedLive.keySet());
        for (String id : favorites) {
            if (!liveIds.contains(id) && id.matches("\\d+") && find("liveStations", Long.parseLong(id)) != null) {
                liveIds.add(id);
            }
        }
        List<CustomRadioInfo> stations = new ArrayList<>();
        for (String id : liveIds) {
            CustomRadioInfo station = new CustomRadioInfo();
            station.setId(id);
            station.setName(find("liveStations", Long.parseLong(id)).optString("name"));
            station.setStationType("LIVE");
            station.setLastPlayedDate(playedLive.containsKey(id) ? playedLive.get(id) : 0);
            stations.add(station);
        }
        stations.addAll(customStations.values());
        for (CustomRadioInfo station : stations) {
            station.setFavorite(favorites.contains(station.getId()));
        }
        RecentPlayListInfo info = new RecentPlayListInfo();
        info.setHits(stations.subList(Math.min(offset, stations.size()), Math.min(offset + Math.max(limit, 0), stations.size())).toArray(new CustomRadioInfo[0]));
        info.setHitsCount(info.getHits().length);
        return info;
    }

    // -- Custom stations -- //

    /**
     * The user's custom station seeded by an artist (0), a track (1) or a live station (2).
     */
    @Implementation
    protected static CustomRadioInfo createCustomRadioStationNative(int basedOn, int seedId, boolean advancedMetaData, IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        int artistId = seedId;
        String name;
        if (basedOn == 1) {
            JSONObject track = find("tracks", seedId);
            if (track == null) {
                exception.setErrorEnum(NOT_FOUND);
                return null;
            }
            artistId = track.optInt("artist");
            name = track.optString("title") + " Radio";
        } else if (basedOn == 2) {
            JSONObject live = find("liveStations", seedId);
            if (live == null) {
                exception.setErrorEnum(NOT_FOUND);
                return null;
            }
            name = live.optString("name") + " Mix";
        } else {
            JSONObject artist = find("artists", seedId);
            if (artist == null) {
                exception.setErrorEnum(NOT_FOUND);
                return null;
            }
            name = artist.optString("name") + " Radio";
        }
        String id = "cr-" + basedOn + "-" + seedId;
        CustomRadioInfo info = customStations.get(id);
        if (info == null) {
            info = new CustomRadioInfo();
            info.setId(id);
            info.setName(name);
            info.setSeedArtistId(artistId);
            info.setArtistSeed(artistId);
            info.setStationType(basedOn == 1 ? "TRACK" : "ARTIST");
            customStations.put(id, info);
        }
        return info;
    }

    private static CustomRadioDataSet vote(String kind, long trackId, String stationId, IHeartRadioException exception) {
        CustomRadioDataSet set = new CustomRadioDataSet();
        if (!checkSignedIn(exception)) {
            return set;
        }
        thumbs.add(kind + " " + trackId + " " + stationId);
        CustomRadioInfo station = customStations.get(stationId);
        set.setCustomRadio(station == null ? new CustomRadioInfo[0] : new CustomRadioInfo[]{station});
        return set;
    }

    @Implementation
    protected static CustomRadioDataSet thumpsUpCustomRadioTrackNative(String stationId, int trackId, IHeartRadioException exception) {
        return vote("up", trackId, stationId, exception);
    }

    @Implementation
    protected static CustomRadioDataSet thumpsDownCustomRadioTrackNative(String stationId, int trackId, IHeartRadioException exception) {
        return vote("down", trackId, stationId, exception);
    }

    @Implementation
    protected static CustomRadioDataSet resetThumbsCustomRadioTrackNative(String stationId, int trackId, IHeartRadioException exception) {
        return vote("reset", trackId, stationId, exception);
    }

    @Implementation
    protected static LiveRadioDataSet thumpsupLiveRadioTrackNative(int trackId, String stationId, IHeartRadioException exception) {
        thumbs.add("up " + trackId + " " + stationId);
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet thumpsDownLiveRadioTracksNative(int trackId, String stationId, IHeartRadioException exception) {
        thumbs.add("down " + trackId + " " + stationId);
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet thumpsResetLiveRadioTracksNative(String trackId, String stationId, IHeartRadioException exception) {
        thumbs.add("reset " + trackId + " " + stationId);
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static CustomRadioDataSet removeCustomRadioNative(String stationId, IHeartRadioException exception) {
        customStations.remove(stationId);
        return new CustomRadioDataSet();
    }

    @Implementation
    protected static CustomRadioDataSet customTalkRemoveNative(String stationId, IHeartRadioException exception) {
        return new CustomRadioDataSet();
    }

    @Implementation
    protected static CustomRadioDataSet addCustomRadioNative(int seedType, int seedId, int catalogType, String config, IHeartRadioException exception) {
        CustomRadioInfo info = createCustomRadioStationNative(seedType, seedId, false, exception);
        CustomRadioDataSet set = new CustomRadioDataSet();
        set.setCustomRadio(info == null ? new CustomRadioInfo[0] : new CustomRadioInfo[]{info});
        return set;
    }

    // -- Live radio listening -- //

    @Implementation
    protected static LiveRadioDataSet liveRadioRegisterListenerNative(int stationId, boolean advancedMetaData, IHeartRadioException exception) {
        reports.add("listener " + stationId);
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet liveRadioAddNative(int stationId, String name, IHeartRadioException exception) {
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet liveRadioRemoveNative(String stationId, IHeartRadioException exception) {
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet getLiveRadioThumbsUpTracksNative(IHeartRadioException exception) {
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static LiveRadioDataSet getLiveRadioThumbsDownTracksNative(IHeartRadioException exception) {
        return new LiveRadioDataSet();
    }

    @Implementation
    protected static boolean reportedStreamStartedLiveRadioNative(int playedFrom, String stationId, String profileId, IHeartRadioException exception) {
        reports.add("live " + playedFrom + " " + stationId);
        playedLive.remove(stationId);
        playedLive.put(stationId, System.currentTimeMillis());
        return true;
    }

    @Implementation
    protected static String getLiveRadioPlaybackNative(String dataId, String contributorName, String genreName, String id, String mediaCodesetId,
                                                       String wmid, String liveRadioStationId, String stationName, String companionelastic,
                                                       String listenerSetId, int stationId, int customRadioStationId, String customRadioStationSeed,
                                                       String artistName, String scalePlaylistId, String artistId, String userId,
                                                       IHeartRadioException exception) {
        JSONObject station = find("liveStations", stationId);
        return station != null ? liveStream(station, ".m3u8") : streamBase() + "live/" + stationId + ".m3u8";
    }

    @Implementation
    protected static String isSeedFavoriteNative(int seedType, IHeartRadioException exception) {
        return "false";
    }

    @Implementation
    protected static String getNewListenerAndoTrackingNative(String stationId, String appName, String gender, String age, String zip, long cacheBuster,
                                                             IHeartRadioException exception) {
        return "30,listener-" + stationId;
    }

    @Implementation
    protected static String getPingAndoTrackingNative(String name, long cacheBuster, IHeartRadioException exception) {
        return "ok";
    }

    @Implementation
    protected static Reporting playbackReportingNative(int secondsPlayed, int trackStatus, String payload, String stationId, int stationType, long time,
                                                       IHeartRadioException exception) {
        reports.add("stream " + stationType + " " + stationId + " " + payload + " " + trackStatus);
        return new Reporting();
    }

    // -- Streams -- //

    /**
     * The stream items of a custom station (its seed artist's songs, then the others), of a
     * playlist or of a podcast's episode. A free account gets the skips it has left.
     */
    @Implementation
    protected static StreamingUrlInfo getStreamingUrlNative(String stationId, int stationType, String profileId, int playedFrom, int limit,
                                                            int[] trackIds, int count, int skip, IHeartRadioException exception) {
        StreamingUrlInfo info = new StreamingUrlInfo();
        if (!checkSignedIn(exception)) {
            return info;
        }
        List<StreamItems> items = new ArrayList<>();
        String base = streamBase();
        if (stationType == 5) {
            JSONObject podcast = stationId != null && stationId.startsWith("ct-") ? find("podcasts", Long.parseLong(stationId.substring(3))) : null;
            if (podcast == null) {
                info.setErrors(error(NOT_FOUND, "No such talk station"));
                return info;
            }
            for (Episode episode : episodes(podcast)) {
                if (trackIds == null || trackIds.length == 0 || trackIds[0] == episode.getEpisodeId()) {
                    items.add(item(episode.getEpisodeId(), episode.getTitle(), podcast.optString("title"), "", base + "episode/" + episode.getEpisodeId() + ".mp3"));
                }
            }
        } else {
            List<JSONObject> tracks = new ArrayList<>();
            JSONArray all = data().optJSONArray("tracks");
            if (stationType == 1) {
                CuratedPlaylists playlist = playlists.get(stationId);
                int[] ids = trackIds != null && trackIds.length > 0 ? trackIds : playlist != null ? playlist.getTrackIds() : new int[0];
                for (int id : ids) {
                    if (find("tracks", id) != null) {
                        tracks.add(find("tracks", id));
                    }
                }
            } else {
                CustomRadioInfo station = customStations.get(stationId);
                if (station == null) {
                    info.setErrors(error(NOT_FOUND, "No such station"));
                    return info;
                }
                for (int i = 0; i < all.length(); i++) {
                    if (all.optJSONObject(i).optInt("artist") == station.getSeedArtistId()) {
                        tracks.add(all.optJSONObject(i));
                    }
                }
                for (int i = 0; i < all.length(); i++) {
                    if (all.optJSONObject(i).optInt("artist") != station.getSeedArtistId()) {
                        tracks.add(all.optJSONObject(i));
                    }
                }
                if (!"PREMIUM".equalsIgnoreCase(subscription())) {
                    StreamingSkips skips = new StreamingSkips();
                    skips.setHourlySkipsRemaining(data().optJSONObject("skips").optInt("hourly"));
                    skips.setDailySkipsRemaining(data().optJSONObject("skips").optInt("daily"));
                    info.setStreamSkips(skips);
                }
            }
            for (JSONObject track : tracks) {
                items.add(item(track.optInt("id"), track.optString("title"), find("artists", track.optLong("artist")).optString("name"),
                        track.optString("album"), base + "track/" + track.optInt("id") + ".m4a"));
            }
        }
        info.setStreamItems(items.toArray(new StreamItems[0]));
        info.setItemsCount(items.size());
        info.setReportingKey(stationId);
        return info;
    }

    private static StreamItems item(int id, String title, String artist, String album, String url) {
        ItemContent content = new ItemContent();
        content.setId(id);
        content.setTitle(title);
        content.setArtistName(artist);
        content.setAlbumName(album);
        content.setUniqueId(String.valueOf(id));
        StreamItems item = new StreamItems();
        item.setItemContent(content);
        item.setStreamUrl(url);
        item.setContentType("TRACK");
        item.setReportPayload("payload-" + id);
        return item;
    }

    // -- Playlists -- //

    private static CuratedPlaylists playlist(String id, String name, String description, int[] trackIds) {
        CuratedPlaylists playlist = new CuratedPlaylists();
        playlist.setId(id);
        playlist.setName(name);
        playlist.setDescription(description);
        playlist.setUserId(String.valueOf(data == null ? 0 : account().optLong("profileId")));
        CuratedTracks[] tracks = new CuratedTracks[trackIds.length];
        for (int i = 0; i < trackIds.length; i++) {
            tracks[i] = new CuratedTracks(trackIds[i], String.valueOf(trackIds[i]));
        }
        playlist.setCuratedTracks(tracks);
        playlist.setCuratedTracksCount(tracks.length);
        playlist.setWriteable(true);
        playlist.setDeletable(true);
        playlist.setRenameable(true);
        return playlist;
    }

    /** Playlists need the full subscription. */
    private static boolean checkPlaylists(IHeartRadioException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (!"PREMIUM".equalsIgnoreCase(subscription())) {
            exception.setErrorEnum(403);
            return false;
        }
        return true;
    }

    @Implementation
    protected static UserCollectionInfo getUserCollectionsNative(int offset, int limit, String filter, boolean includeCurated, String type,
                                                                 String deviceType, IHeartRadioException exception) {
        UserCollectionInfo info = new UserCollectionInfo();
        if (!checkPlaylists(exception)) {
            return info;
        }
        List<CuratedPlaylists> all = new ArrayList<>(playlists.values());
        List<CuratedPlaylists> page = all.subList(Math.min(offset, all.size()), Math.min(offset + Math.max(limit, 0), all.size()));
        info.setCuratedPlaylists(page.toArray(new CuratedPlaylists[0]));
        info.setCuratedPlaylistsCount(page.size());
        return info;
    }

    @Implementation
    protected static CuratedPlaylists createPersonalPlaylistNative(String name, int[] trackIds, IHeartRadioException exception) {
        if (!checkPlaylists(exception)) {
            return null;
        }
        CuratedPlaylists playlist = playlist("pl-" + (nextPlaylist++), name, "", trackIds == null ? new int[0] : trackIds);
        playlists.put(playlist.getId(), playlist);
        return playlist;
    }

    @Implementation
    protected static CuratedPlaylists renamePlaylistNative(String playlistId, String name, IHeartRadioException exception) {
        CuratedPlaylists playlist = checkPlaylists(exception) ? playlists.get(playlistId) : null;
        if (playlist != null) {
            playlist.setName(name);
        }
        return playlist;
    }

    @Implementation
    protected static boolean deletePlaylistNative(String playlistId, IHeartRadioException exception) {
        return checkPlaylists(exception) && playlists.remove(playlistId) != null;
    }

    @Implementation
    protected static CuratedPlaylists getCuratedPlaylistDetailsNative(long ownerId, String playlistId, IHeartRadioException exception) {
        return checkPlaylists(exception) ? playlists.get(playlistId) : null;
    }

    @Implementation
    protected static CuratedPlaylists addSongtoPlaylistFromCustomRadioNative(String playlistId, int[] trackIds, IHeartRadioException exception) {
        CuratedPlaylists playlist = checkPlaylists(exception) ? playlists.get(playlistId) : null;
        if (playlist != null) {
            int[] old = playlist.getTrackIds();
            int[] all = new int[old.length + trackIds.length];
            System.arraycopy(old, 0, all, 0, old.length);
            System.arraycopy(trackIds, 0, all, old.length, trackIds.length);
            CuratedPlaylists updated = playlist(playlist.getId(), playlist.getName(), playlist.getDescription(), all);
            playlists.put(playlistId, updated);
            return updated;
        }
        return null;
    }

    @Implementation
    protected static boolean deleteSongsFromPlaylistNative(String playlistId, String[] uniqueIds, IHeartRadioException exception) {
        CuratedPlaylists playlist = checkPlaylists(exception) ? playlists.get(playlistId) : null;
        if (playlist == null) {
            return false;
        }
        List<Integer> kept = new ArrayList<>();
        List<String> removed = java.util.Arrays.asList(uniqueIds);
        for (CuratedTracks track : playlist.getCuratedTracks()) {
            if (!removed.contains(track.getId())) {
                kept.add(track.getTrackId());
            }
        }
        int[] ids = new int[kept.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = kept.get(i);
        }
        playlists.put(playlistId, playlist(playlistId, playlist.getName(), playlist.getDescription(), ids));
        return true;
    }

    @Implementation
    protected static CuratedPlaylists reorderSongsInPlaylistNative(String playlistId, int[] trackIds, String[] uniqueIds, String name,
                                                                   IHeartRadioException exception) {
        CuratedPlaylists playlist = checkPlaylists(exception) ? playlists.get(playlistId) : null;
        if (playlist == null) {
            return null;
        }
        CuratedPlaylists updated = playlist(playlistId, name != null && !name.isEmpty() ? name : playlist.getName(), playlist.getDescription(), trackIds);
        playlists.put(playlistId, updated);
        return updated;
    }
}
