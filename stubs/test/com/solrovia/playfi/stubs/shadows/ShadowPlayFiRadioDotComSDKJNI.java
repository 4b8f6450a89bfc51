/*
 * Every answer is built from a JSON file read once and kept until the Robolectric resetter runs,
 * so no request leaves the process and results never follow the live Radio.com catalogue as the
 * native library's do. Outages and the device's location are switched by static flags that also
 * stay set until that reset.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.models.Category;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.Genre;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Market;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.StationStream;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native Radio.com library (libplayfiradiodotcom) behind
 * com.solrovia.playfi.sdk.radiodotcom.PlayFiRadioDotComSDKJNI, answering from
 * stubs/data/radiodotcom.json: stations filtered by genre, market and search term, a station or
 * episode by id, episodes of podcasts, genres, podcast categories, podcasts filtered by category
 * and market, markets, the markets of this device's location (refused with
 * PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED where the data says the location is not served) and
 * each station's now-playing events in turn. A sort key ("name", "-published_date") in the first
 * argument orders the list; count and offset page it. Stream addresses starting with "/" are
 * served by {@link AudioStreamServer}. The service has no account, so nothing is refused for
 * lack of one. A test may take the server off the network ({@link #setReachable(boolean)}) or
 * move the device ({@link #setLocationSupported(boolean)}).
 */
@Implements(className = "com.solrovia.playfi.sdk.radiodotcom.PlayFiRadioDotComSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiRadioDotComSDKJNI {

    private static JSONObject data;
    private static boolean unreachable;
    private static Boolean locationSupported;
    private static final Map<Integer, Integer> eventRequests = new HashMap<>();

    @Resetter
    public static void reset() {
        data = null;
        unreachable = false;
        locationSupported = null;
        eventRequests.clear();
    }

    /** While false, every call fails as a host that cannot be resolved. */
    public static void setReachable(boolean reachable) {
        unreachable = !reachable;
    }

    /** Whether the service serves the device's location (default: the data's "location"). */
    public static void setLocationSupported(boolean supported) {
        locationSupported = supported;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("radiodotcom");
        }
        return data;
    }

    private static boolean offline(RadioDotComException e) {
        if (unreachable) {
            // The failure is chosen by the flag before any lookup, so every call fails at once.
            // With the native library this libcurl code comes only from a host name that really
            // cannot be resolved.
            e.setErrorEnum(RadioDotComErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST);
        }
        return unreachable;
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data().optJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(String name, int id) {
        for (JSONObject item : list(name)) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    /** An empty or null filter lets everything through. */
    private static boolean in(int[] filter, int value) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (int f : filter) {
            if (f == value) {
                return true;
            }
        }
        return false;
    }

    private static String address(String path) {
        return path != null && path.startsWith("/") ? AudioStreamServer.url(path) : path;
    }

    /** Orders by the first sort key given: a field name, descending when it starts with "-". */
    private static void sort(List<JSONObject> items, String[] keys, Map<String, String> fields) {
        if (keys == null || keys.length == 0 || keys[0] == null) {
            return;
        }
        boolean descending = keys[0].startsWith("-");
        String field = fields.get(descending ? keys[0].substring(1) : keys[0]);
        if (field == null) {
            return;
        }
        Comparator<JSONObject> order = Comparator.comparing(item -> item.optString(field));
        items.sort(descending ? order.reversed() : order);
    }

    private static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** offset is the page number, from 1 as the app's lists count their pages (0 also gives the first). */
    private static <T> List<T> page(List<T> all, int count, int offset) {
        int from = Math.min(Math.max(offset - 1, 0) * Math.max(count, 0), all.size());
        int to = count > 0 ? Math.min(from + count, all.size()) : all.size();
        return all.subList(from, to);
    }

    private static Station station(JSONObject spec) {
        Station station = new Station();
        station.setID(spec.optInt("id"));
        station.setName(spec.optString("name"));
        station.setSlogan(spec.optString("slogan"));
        // Logo addresses use the reserved .invalid domain, which never resolves, so the app gets
        // no image where the service returns loadable logos.
        station.setSquareLogoSmall("https://images.stand-in.invalid/radiodotcom/station-" + spec.optInt("id") + "-small.png");
        station.setSquareLogoLarge("https://images.stand-in.invalid/radiodotcom/station-" + spec.optInt("id") + "-large.png");
        JSONArray urls = spec.optJSONArray("streams");
        StationStream[] streams = new StationStream[urls.length()];
        for (int i = 0; i < urls.length(); i++) {
            streams[i] = new StationStream();
            streams[i].setURL(address(urls.optString(i)));
        }
        station.setStationStreams(streams);
        return station;
    }

    private static Podcast podcast(JSONObject spec) {
        Podcast podcast = new Podcast();
        podcast.setID(spec.optInt("id"));
        podcast.setTitle(spec.optString("title"));
        podcast.setDescription(spec.optString("description"));
        podcast.setImage("https://images.stand-in.invalid/radiodotcom/podcast-" + spec.optInt("id") + ".png");
        return podcast;
    }

    private static Episode episode(JSONObject spec) {
        Episode episode = new Episode();
        episode.setID(spec.optInt("id"));
        episode.setTitle(spec.optString("title"));
        episode.setDescription(spec.optString("description"));
        episode.setPublishedDate(spec.optString("published"));
        episode.setDurationSeconds(spec.optString("duration"));
        episode.setAudioURL(address(spec.optString("audio")));
        episode.setImageURL("https://images.stand-in.invalid/radiodotcom/episode-" + spec.optInt("id") + ".png");
        JSONObject podcast = find("podcasts", spec.optInt("podcast"));
        if (podcast != null) {
            episode.setPodcasts(new Podcast[]{podcast(podcast)});
        }
        return episode;
    }

    private static Market market(JSONObject spec) {
        Market market = new Market();
        market.setID(spec.optInt("id"));
        market.setDisplayName(spec.optString("name"));
        return market;
    }

    /**
     * Stations: "genres" are the ids the app passes in the native's category place, "markets"
     * the ids it passes in the place after the call signs.
     */
    @Implementation
    protected static StationDataSet getStationsNative(String[] sortKeys, int count, int offset, int[] form,
                                                      String[] plat, int position, int[] genres, int[] format,
                                                      String[] callSigns, int[] markets, int[] sortBy, int[] sortDesc,
                                                      String[] marketNames, String[] stations, String searchTerm,
                                                      String modelName, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject spec : list("stations")) {
            if (in(genres, spec.optInt("genre")) && in(markets, spec.optInt("market"))
                    && ServiceData.matches(spec.optString("name"), searchTerm)) {
                found.add(spec);
            }
        }
        sort(found, sortKeys, fields("name", "name"));
        List<Station> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            result.add(station(spec));
        }
        StationDataSet dataSet = new StationDataSet();
        dataSet.setStations(result.toArray(new Station[0]));
        return dataSet;
    }

    @Implementation
    protected static Station getStationByIDNative(int stationID, String modelName, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        JSONObject spec = find("stations", stationID);
        if (spec == null) {
            e.setErrorEnum(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_REQ_ERROR_DATA_NOT_FOUND);
            return null;
        }
        return station(spec);
    }

    /** The station's events in turn: each request gets the next one, after the last the first. */
    @Implementation
    protected static Event getNowPlayingStationMetaDataNative(int stationID, String stationName, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        JSONObject spec = find("stations", stationID);
        if (spec == null) {
            e.setErrorEnum(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_REQ_ERROR_DATA_NOT_FOUND);
            return null;
        }
        Event event = new Event();
        JSONArray events = spec.optJSONArray("events");
        if (events.length() > 0) {
            int turn;
            synchronized (eventRequests) {
                turn = eventRequests.getOrDefault(stationID, 0);
                eventRequests.put(stationID, turn + 1);
            }
            JSONObject now = events.optJSONObject(turn % events.length());
            CurrentEventData current = new CurrentEventData();
            current.setTitle(now.optString("title"));
            current.setArtist(now.optString("artist"));
            current.setAlbum(now.optString("album"));
            current.setImageURL(now.optString("image"));
            event.setCurrentEventData(current);
        }
        return event;
    }

    @Implementation
    protected static Episode getEpisodeByIDNative(int episodeID, String modelName, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        JSONObject spec = find("episodes", episodeID);
        if (spec == null) {
            e.setErrorEnum(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_REQ_ERROR_DATA_NOT_FOUND);
            return null;
        }
        return episode(spec);
    }

    /** Episodes of the podcasts whose ids the app passes in the native's flags place. */
    @Implementation
    protected static EpisodeDataSet getEpisodesNative(String[] sortKeys, String markets, String[] categories, int[] podcasts,
                                                      String[] plat, String[] names, int[] nums, int count, int offset,
                                                      String modelName, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject spec : list("episodes")) {
            if (in(podcasts, spec.optInt("podcast"))) {
                found.add(spec);
            }
        }
        sort(found, sortKeys, fields("published_date", "published", "title", "title"));
        List<Episode> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            result.add(episode(spec));
        }
        EpisodeDataSet dataSet = new EpisodeDataSet();
        dataSet.setEpisodes(result.toArray(new Episode[0]));
        return dataSet;
    }

    @Implementation
    protected static GenreDataSet getGenresNative(String[] sortKeys, String modelName, String[] plat, int[] flags,
                                                  int count, int offset, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = list("genres");
        sort(found, sortKeys, fields("name", "name"));
        List<Genre> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            Genre genre = new Genre();
            genre.setID(spec.optInt("id"));
            genre.setName(spec.optString("name"));
            result.add(genre);
        }
        GenreDataSet dataSet = new GenreDataSet();
        dataSet.setGenres(result.toArray(new Genre[0]));
        return dataSet;
    }

    @Implementation
    protected static CategoryDataSet getPodcastCategoriesNative(String[] sortKeys, String modelName, int[] flags, String[] plat,
                                                                int count, int offset, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = list("categories");
        sort(found, sortKeys, fields("name", "name"));
        List<Category> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            Category category = new Category();
            category.setID(spec.optInt("id"));
            category.setName(spec.optString("name"));
            result.add(category);
        }
        CategoryDataSet dataSet = new CategoryDataSet();
        dataSet.setCategory(result.toArray(new Category[0]));
        return dataSet;
    }

    /**
     * Podcasts: "markets" are the ids the app passes in the native's language place, "categories"
     * the ids it passes in the sort place.
     */
    @Implementation
    protected static PodcastDataSet getPodcastsNative(String[] sortKeys, String modelName, int[] category, int[] curation,
                                                      int[] format, int[] markets, int[] categories, int count, int offset,
                                                      String searchTerm, RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject spec : list("podcasts")) {
            if (in(categories, spec.optInt("category")) && in(markets, spec.optInt("market"))
                    && ServiceData.matches(spec.optString("title"), searchTerm)) {
                found.add(spec);
            }
        }
        sort(found, sortKeys, fields("title", "title"));
        List<Podcast> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            result.add(podcast(spec));
        }
        PodcastDataSet dataSet = new PodcastDataSet();
        dataSet.setPodcasts(result.toArray(new Podcast[0]));
        return dataSet;
    }

    @Implementation
    protected static MarketDataSet getMarketsNative(String[] sortKeys, String modelName, int count, int offset, int[] flags,
                                                    String[] sortBy, String[] sortDesc, String[] platform, String[] categories,
                                                    RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        List<JSONObject> found = list("markets");
        sort(found, sortKeys, fields("name", "name"));
        List<Market> result = new ArrayList<>();
        for (JSONObject spec : page(found, count, offset)) {
            result.add(market(spec));
        }
        MarketDataSet dataSet = new MarketDataSet();
        dataSet.setMarkets(result.toArray(new Market[0]));
        return dataSet;
    }

    /** The markets of the device's location, as the server places it. */
    @Implementation
    protected static MarketDataSet getMarketsByGeoLocationNative(RadioDotComException e) {
        if (offline(e)) {
            return null;
        }
        JSONObject location = data().optJSONObject("location");
        // No position is looked up here: the answer is the test's flag or else the data's
        // "supported" value. The native call takes no location either and leaves placing the
        // device to the server.
        boolean supported = locationSupported != null ? locationSupported : location.optBoolean("supported");
        if (!supported) {
            e.setErrorEnum(RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED);
            return null;
        }
        JSONArray ids = location.optJSONArray("markets");
        Market[] markets = new Market[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            markets[i] = market(find("markets", ids.optInt(i)));
        }
        MarketDataSet dataSet = new MarketDataSet();
        dataSet.setMarkets(markets);
        return dataSet;
    }
}
