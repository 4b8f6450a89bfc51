package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.amazon.Album;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.Artist;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.amazon.ImageInfo;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.amazon.PlaybackEventReport;
import com.solrovia.playfi.sdk.amazon.TrackContainerChunkDescription;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackInstances;
import com.solrovia.playfi.sdk.amazon.TrackPointer;
import com.solrovia.playfi.sdk.amazon.TrackRatingResponse;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the native Amazon Music library (libplayfiamazon) behind
 * com.solrovia.playfi.sdk.amazon.PlayFiAmazonSDKJNI. It answers from stubs/data/amazon.json:
 * browse by path (a path is answered by the longest known node or chunk that ends it, which is how
 * the relative paths the app joins are resolved; a chunk's "shuffleToggled" names its twin in the
 * other order, which each track points at), search on "?keywords=" over node titles and
 * tracks, ratings, playback reports. The access token must be the account's; the account has no
 * subscription, so every browse answers the service's error, unless a test calls
 * {@link #setSubscribed(boolean)}.
 */
@Implements(className = "com.solrovia.playfi.sdk.amazon.PlayFiAmazonSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiAmazonSDKJNI {

    private static final int AUTHENTICATION_REQUIRED = -111;
    private static final int INVALID_CREDENTIAL = -101;
    private static final int NOT_INIT = -109;

    private static JSONObject data;
    private static boolean initialized;
    private static String accessToken;
    private static Boolean subscribed;
    private static int streamQuality;
    private static String macAddress;
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> ratings = Collections.synchronizedList(new ArrayList<String>());

    /** Lets a test's own account have a subscription (or lose it). */
    public static void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    /** Playback reports received, each as "eventType/reasonCode path". */
    public static List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Ratings received, each as "ratingOrdinal path". */
    public static List<String> getRatings() {
        return new ArrayList<>(ratings);
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static int getStreamQuality() {
        return streamQuality;
    }

    @Resetter
    public static void reset() {
        data = null;
        initialized = false;
        accessToken = null;
        subscribed = null;
        streamQuality = 0;
        macAddress = null;
        reports.clear();
        ratings.clear();
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("amazon");
        }
        return data;
    }

    private static boolean isSubscribed() {
        return subscribed != null ? subscribed : data().optJSONObject("account").optBoolean("subscribed");
    }

    @Implementation
    protected static void initNative(String playerType, String playerVersion, String serialNumber, String friendlyName,
                                     String acceptLanguage, ClassLoader classLoader, int streamAudioQuality,
                                     AmazonException amazonException) {
        initialized = true;
        streamQuality = streamAudioQuality;
    }

    @Implementation
    protected static void setStreamAudioQualityNative(int streamAudioQuality) {
        streamQuality = streamAudioQuality;
    }

    @Implementation
    protected static boolean setMacAddressStringNative(String macAddressString, AmazonException amazonException) {
        macAddress = macAddressString;
        return true;
    }

    @Implementation
    protected static boolean setAcceptLanguageNative(String acceptLanguage, AmazonException amazonException) {
        return true;
    }

    @Implementation
    protected static boolean setAccessTokenNative(String accessTokenString, AmazonException amazonException) {
        if (accessTokenString == null || !accessTokenString.equals(data().optJSONObject("account").optString("token"))) {
            amazonException.setErrorEnum(INVALID_CREDENTIAL);
            return false;
        }
        accessToken = accessTokenString;
        return true;
    }

    @Implementation
    protected static boolean checkServerAvailabilityNative(AmazonException amazonException) {
        return true;
    }

    @Implementation
    protected static BrowseSuperSet browseNative(String nodeString, String trackIndex, String count, AmazonException amazonException) {
        if (!initialized) {
            amazonException.setErrorEnum(NOT_INIT);
            return null;
        }
        if (accessToken == null) {
            amazonException.setErrorEnum(AUTHENTICATION_REQUIRED);
            return null;
        }
        BrowseSuperSet result = new BrowseSuperSet();
        String path = nodeString == null ? "" : nodeString;
        // The main menu is served to every account; what lies below it needs the subscription.
        if (!isSubscribed() && !path.isEmpty()) {
            result.setServerError(unpaidError());
            return result;
        }
        int query = path.indexOf("?keywords=");
        if (query >= 0) {
            result.setNodeDescripiotn(search(path.substring(0, query), decode(path.substring(query + "?keywords=".length()))));
            return result;
        }
        JSONObject chunks = data().optJSONObject("chunks");
        JSONObject nodes = data().optJSONObject("nodes");
        String chunkKey = resolve(chunks, path);
        String nodeKey = resolve(nodes, path);
        if (chunkKey != null && (nodeKey == null || chunkKey.length() >= nodeKey.length())) {
            result.setTrackChunkDesc(chunk(chunkKey));
        } else if (nodeKey != null) {
            result.setNodeDescripiotn(node(nodeKey, path));
        } else {
            Error error = new Error();
            error.setBrief("Amazon Music");
            error.setErrorString("Content not found: " + path);
            error.setErrorCode(404);
            result.setServerError(error);
        }
        return result;
    }

    @Implementation
    protected static PlaybackEventReport playbackEventReportingNative(int streamingEvent, String contentId, String contentIdentifier,
                                                                      int contentPositionMillis, String distributor, String distributionTime,
                                                                      String contentDuration, AmazonException amazonException) {
        if (accessToken == null) {
            amazonException.setErrorEnum(AUTHENTICATION_REQUIRED);
            return null;
        }
        reports.add(streamingEvent + "/" + contentPositionMillis + " " + distributor);
        PlaybackEventReport report = new PlaybackEventReport();
        report.setResponse(true);
        return report;
    }

    @Implementation
    protected static TrackRatingResponse doTrackRatingNative(int ratingEnum, String trackId, String distributionTime, String distributor,
                                                             AmazonException amazonException) {
        if (accessToken == null) {
            amazonException.setErrorEnum(AUTHENTICATION_REQUIRED);
            return null;
        }
        ratings.add(ratingEnum + " " + distributor);
        TrackRatingResponse response = new TrackRatingResponse();
        // A thumbs down (ordinal 1) on a station skips the track, as the service asks.
        response.setShouldSkip(ratingEnum == 1);
        return response;
    }

    @Implementation
    protected static void logoutNative(AmazonException amazonException) {
        accessToken = null;
    }

    @Implementation
    protected static void clearCacheNative() {
    }

    @Implementation
    protected static void cleanupNative() {
        initialized = false;
    }

    @Implementation
    protected static void postErrorNative(String error, AmazonException amazonException) {
        reports.add("error " + error);
    }

    private static Error unpaidError() {
        JSONObject spec = data().optJSONObject("unpaidError");
        Error error = new Error();
        error.setBrief(spec.optString("brief"));
        error.setErrorString(spec.optString("errorString"));
        error.setErrorCode(403);
        JSONArray options = spec.optJSONArray("options");
        ErrorOption[] errorOptions = new ErrorOption[options.length()];
        for (int i = 0; i < options.length(); i++) {
            errorOptions[i] = new ErrorOption();
            errorOptions[i].setLabel(options.optJSONObject(i).optString("label"));
            errorOptions[i].setUri(options.optJSONObject(i).optString("uri", null));
        }
        error.setOptions(errorOptions);
        return error;
    }

    /** The longest key of the map that ends the path (the exact key first). */
    private static String resolve(JSONObject map, String path) {
        if (map.has(path)) {
            return path;
        }
        String best = null;
        for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.isEmpty() && path.endsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static NavigationNodeDescription node(String key, String requestedPath) {
        JSONObject spec = data().optJSONObject("nodes").optJSONObject(key);
        NavigationNodeDescription description = new NavigationNodeDescription();
        NavigationNodeSummary self = new NavigationNodeSummary();
        self.setTitle(spec.optString("title"));
        self.setDescription(key);
        description.setSelfSummary(self);
        List<ItemDescription> items = new ArrayList<>();
        if (spec.has("chunkItems")) {
            String chunkKey = spec.optString("chunkItems");
            JSONArray tracks = data().optJSONObject("chunks").optJSONObject(chunkKey).optJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                items.add(trackItem(tracks.optString(i), chunkKey, i, requestedPath));
            }
        }
        JSONArray list = spec.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(item(list.optJSONObject(i), requestedPath));
        }
        description.setItems(items(items));
        return description;
    }

    private static NavigationNodeDescription search(String base, String keywords) {
        NavigationNodeDescription description = new NavigationNodeDescription();
        NavigationNodeSummary self = new NavigationNodeSummary();
        self.setTitle("Results for \"" + keywords + "\"");
        description.setSelfSummary(self);
        List<ItemDescription> items = new ArrayList<>();
        JSONObject nodes = data().optJSONObject("nodes");
        for (Iterator<String> keys = nodes.keys(); keys.hasNext(); ) {
            JSONArray list = nodes.optJSONObject(keys.next()).optJSONArray("items");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (ServiceData.matches(list.optJSONObject(i).optString("label"), keywords)) {
                    items.add(item(list.optJSONObject(i), base));
                }
            }
        }
        JSONObject chunks = data().optJSONObject("chunks");
        JSONObject tracks = data().optJSONObject("tracks");
        List<String> seen = new ArrayList<>();
        for (Iterator<String> keys = chunks.keys(); keys.hasNext(); ) {
            String chunkKey = keys.next();
            if (chunks.optJSONObject(chunkKey).optBoolean("rated")) {
                continue;
            }
            JSONArray ids = chunks.optJSONObject(chunkKey).optJSONArray("tracks");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject track = tracks.optJSONObject(ids.optString(i));
                if (!seen.contains(ids.optString(i)) && (ServiceData.matches(track.optString("title"), keywords)
                        || ServiceData.matches(track.optString("artist"), keywords) || ServiceData.matches(track.optString("album"), keywords))) {
                    seen.add(ids.optString(i));
                    items.add(trackItem(ids.optString(i), chunkKey, i, base));
                }
            }
        }
        description.setItems(items(items));
        return description;
    }

    private static ItemDescriptions items(List<ItemDescription> items) {
        ItemDescriptions descriptions = new ItemDescriptions();
        descriptions.setItemsList(items.toArray(new ItemDescription[0]));
        descriptions.setItemDescCount(items.size());
        return descriptions;
    }

    /** A path as the app joins it to the path it browsed: relative where it lies below it. */
    private static String relative(String path, String from) {
        return (!from.isEmpty() && path.startsWith(from)) ? path.substring(from.length()) : path;
    }

    private static ItemDescription item(JSONObject spec, String from) {
        ItemDescription item = new ItemDescription();
        item.setItemLabel(spec.optString("label"));
        if (spec.has("subTitle")) {
            item.setSubTitle(spec.optString("subTitle"));
        }
        if (spec.has("image")) {
            ImageInfo image = new ImageInfo();
            image.setUri(spec.optString("image"));
            item.setImageInfo(image);
        }
        if (spec.has("node")) {
            NavigationNodeSummary summary = new NavigationNodeSummary();
            summary.setTitle(spec.optString("label"));
            summary.setDescription(relative(spec.optString("node"), from) + "#" + spec.optString("label"));
            item.setNavigationNodeSummary(summary);
        }
        String chunk = spec.has("chunk") ? spec.optString("chunk") : spec.optString("station", null);
        if (chunk != null) {
            Playable playable = new Playable();
            playable.setNaturalTrackPointer(pointer(relative(chunk, from) + "#" + spec.optString("label"), 0));
            item.setPlayable(playable);
            if (item.getNavigationNodeSummary() != null) {
                item.getNavigationNodeSummary().setPlayable(playable);
            }
        }
        return item;
    }

    private static ItemDescription trackItem(String id, String chunkKey, int index, String from) {
        JSONObject chunkSpec = data().optJSONObject("chunks").optJSONObject(chunkKey);
        TrackDefinition definition = definition(id, chunkSpec.optBoolean("rated"));
        Playable playable = new Playable();
        playable.setTrackDefinition(definition);
        playable.setNaturalTrackPointer(pointer(relative(chunkKey, from) + "#" + chunkSpec.optString("title"), index));
        ItemDescription item = new ItemDescription();
        item.setItemLabel(definition.getTitle());
        item.setArtist(definition.getArtist());
        item.setPlayable(playable);
        return item;
    }

    private static TrackPointer pointer(String chunk, int index) {
        TrackPointer pointer = new TrackPointer();
        pointer.setChunk(chunk);
        pointer.setIndexWithinChunk(index);
        return pointer;
    }

    private static TrackContainerChunkDescription chunk(String key) {
        JSONObject spec = data().optJSONObject("chunks").optJSONObject(key);
        JSONArray ids = spec.optJSONArray("tracks");
        TrackInstance[] instances = new TrackInstance[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            instances[i] = new TrackInstance();
            instances[i].setTrackDefinition(definition(ids.optString(i), spec.optBoolean("rated")));
            instances[i].setPlaybackEventCollector("/events/" + ids.optString(i));
            instances[i].setSelf(key + "/" + i);
            // A chunk with a shuffleToggled twin points each track at its place in the other order.
            if (spec.has("shuffleToggled")) {
                JSONObject other = data().optJSONObject("chunks").optJSONObject(spec.optString("shuffleToggled"));
                int index = 0;
                while (index < ids.length() && !other.optJSONArray("tracks").optString(index).equals(ids.optString(i))) {
                    index++;
                }
                instances[i].setShuffleToggledTrackPointer(pointer(relative(spec.optString("shuffleToggled"), key) + "#" + other.optString("title"), index));
            }
        }
        TrackInstances trackInstances = new TrackInstances();
        trackInstances.setInstanceList(instances);
        trackInstances.setInstanceCount(instances.length);
        TrackContainerChunkDescription description = new TrackContainerChunkDescription();
        description.setTitle(spec.optString("title"));
        description.setTrackInstances(trackInstances);
        // One chunk holds the whole container: first and last point into it, no next or previous.
        description.setFirstTrackPointer(pointer("", 0));
        description.setLastTrackPointer(pointer("", -1));
        return description;
    }

    private static TrackDefinition definition(String id, boolean rated) {
        JSONObject spec = data().optJSONObject("tracks").optJSONObject(id);
        TrackDefinition definition = new TrackDefinition();
        definition.setTrackTag(id);
        definition.setTitle(spec.optString("title"));
        Artist artist = new Artist();
        artist.setArtistName(spec.optString("artist"));
        definition.setArtist(artist);
        Album album = new Album();
        album.setAlbumName(spec.optString("album"));
        definition.setAlbum(album);
        definition.setDuration(spec.optInt("duration"));
        definition.setThumbRating("neutral");
        if (rated) {
            definition.setRatingUri("/rating/" + id);
        }
        // Standard quality streams MP3; HD 16-bit FLAC; Ultra HD 24-bit FLAC at 48, 96 or 192 kHz.
        if (streamQuality == 0) {
            definition.setAudioContentType("audio/mpeg");
        } else {
            definition.setAudioContentType("audio/flac");
            definition.setBitDepth(streamQuality == 1 ? 16 : 24);
            definition.setSampleRate(streamQuality == 1 ? 44.1 : streamQuality == 2 ? 48.0 : streamQuality == 3 ? 96.0 : 192.0);
        }
        // A base starting with "/" names a path of the loopback audio stand-in.
        String base = data().optString("streamBase");
        definition.setAudioUri((base.startsWith("/") ? AudioStreamServer.url(base) : base) + id + "?quality=" + streamQuality);
        definition.setStatusForPlayableEvent(true);
        return definition;
    }
}
