package com.solrovia.playfi.stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the Pandora device API (device-tuner.pandora.com/services/xmlrpc/) on loopback:
 * XML-RPC calls answered from stubs/data/pandora.json. The partner login takes any credentials
 * with a device model; the listener signs in with the data's user name and password, or by the
 * app's device id once that is associated (by a sign-in, or by {@link #activate(String)}, which
 * does what the listener does on the activation page). The station list changes with creates,
 * renames, deletes and added music; feedback, bookmarks, registered advertisements and password
 * mails are recorded. The account is a free one, whose playlists start with an advertisement,
 * unless a test calls {@link #setSubscriber(boolean)}. {@link #start()} sets the app's setting
 * playfi.pandora.api_url to this server. Audio (five silent seconds) and art addresses point at this server too.
 */
public final class PandoraServer {

    private static HttpServer server;
    private static String base;
    private static JSONObject data;
    private static boolean subscriber;
    private static int counter;
    private static List<Map<String, Object>> stations;
    private static final Set<String> partnerTokens = new HashSet<>();
    private static final Set<String> userTokens = new HashSet<>();
    private static final Set<String> associatedDevices = new HashSet<>();
    private static final Map<String, String> activationCodes = new HashMap<>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> bookmarks = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> registeredAds = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> passwordMails = Collections.synchronizedList(new ArrayList<String>());

    private PandoraServer() {
    }

    /**
     * Starts the server (once) with fresh data and points the app's setting at it.
     *
     * @return the endpoint, ending in "/services/xmlrpc/"
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the Pandora stand-in", e);
            }
            server.createContext("/services/xmlrpc/", PandoraServer::handle);
            server.createContext("/audio/", exchange -> bytes(exchange, "audio/mpeg", silence()));
            server.createContext("/art/", exchange -> bytes(exchange, "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
            server.start();
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        String endpoint = base + "services/xmlrpc/";
        System.setProperty("playfi.pandora.api_url", endpoint);
        System.setProperty("playfi.pandora.reachability_url", base + "audio/reachable.mp3");
        return endpoint;
    }

    public static void stop() {
        HttpServer running;
        synchronized (PandoraServer.class) {
            running = server;
            server = null;
        }
        // Stopped outside the lock: stop waits for a request in progress, whose answer takes the lock.
        if (running != null) {
            running.stop(0);
        }
        System.clearProperty("playfi.pandora.api_url");
        System.clearProperty("playfi.pandora.reachability_url");
    }

    /** Fresh data, a free account, nothing associated or recorded. */
    public static synchronized void reset() {
        data = ServiceData.load("pandora");
        subscriber = data.optJSONObject("account").optBoolean("isSubscriber");
        counter = 0;
        stations = new ArrayList<>();
        JSONArray list = data.optJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            stations.add(toMap(list.optJSONObject(i)));
        }
        partnerTokens.clear();
        userTokens.clear();
        associatedDevices.clear();
        activationCodes.clear();
        requests.clear();
        feedback.clear();
        bookmarks.clear();
        registeredAds.clear();
        passwordMails.clear();
    }

    /** A test's own account may be a subscriber: no advertisements in its playlists. */
    public static synchronized void setSubscriber(boolean isSubscriber) {
        subscriber = isSubscriber;
    }

    /** A test's own account may have no stations at all. */
    public static synchronized void removeStations() {
        stations.clear();
    }

    /** The listener enters the activation code on the activation page: the app's device is associated. */
    public static synchronized boolean activate(String activationCode) {
        String device = activationCodes.remove(activationCode);
        if (device != null) {
            associatedDevices.add(device);
        }
        return device != null;
    }

    public static String username() {
        return ServiceData.load("pandora").optJSONObject("account").optString("username");
    }

    public static String password() {
        return ServiceData.load("pandora").optJSONObject("account").optString("password");
    }

    /** Method names of the calls received, in order. */
    public static List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** "trackToken:up" or "trackToken:down" per rating. */
    public static List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public static List<String> getBookmarks() {
        return new ArrayList<>(bookmarks);
    }

    /** Tracking tokens of the advertisements registered as played. */
    public static List<String> getRegisteredAds() {
        return new ArrayList<>(registeredAds);
    }

    /** Addresses a password reset was mailed to. */
    public static List<String> getPasswordMails() {
        return new ArrayList<>(passwordMails);
    }

    /** The names of the account's stations, in the service's order. */
    public static synchronized List<String> getStationNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> station : stations) {
            names.add((String) station.get("stationName"));
        }
        return names;
    }

    /** The music tokens a station is seeded with. */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> getSeeds(String stationToken) {
        Map<String, Object> station = station(stationToken);
        return station != null ? new ArrayList<>((List<String>) station.get("seeds")) : new ArrayList<String>();
    }

    private static final class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("<")) {
                // An encrypted body: the stand-in holds no partner keys.
                throw new Fault(0, "Cannot read the request");
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String method = child(root, "methodName").getTextContent().trim();
            Element params = child(root, "params");
            Element param = params != null ? child(params, "param") : null;
            Map<String, Object> args = struct(param != null ? decode(child(param, "value")) : null);
            requests.add(method);
            Object result;
            synchronized (PandoraServer.class) {
                result = dispatch(method, args);
            }
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param><value>");
            encode(out, result);
            answer = out.append("</value></param></params></methodResponse>").toString();
        } catch (Fault fault) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("faultCode", fault.code);
            detail.put("faultString", fault.getMessage());
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><fault><value>");
            encode(out, detail);
            answer = out.append("</value></fault></methodResponse>").toString();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        bytes(exchange, "text/xml", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static Object dispatch(String method, Map<String, Object> args) throws Fault {
        Map<String, Object> result = new LinkedHashMap<>();
        switch (method) {
            case "misc.sync":
                result.put("syncTime", System.currentTimeMillis() / 1000);
                return result;
            case "auth.partnerLogin": {
                if (isBlank(args.get("deviceModel"))) {
                    throw new Fault(1023, "Device model invalid");
                }
                String token = "pt-" + (++counter);
                partnerTokens.add(token);
                result.put("partnerAuthToken", token);
                result.put("partnerId", "42");
                result.put("syncTime", System.currentTimeMillis() / 1000);
                return result;
            }
            case "auth.userLogin": {
                partner(args);
                JSONObject account = data.optJSONObject("account");
                String device = (String) args.get("deviceId");
                if ("deviceId".equals(args.get("loginType"))) {
                    if (device == null || !associatedDevices.contains(device)) {
                        throw new Fault(1009, "Device not found");
                    }
                } else {
                    if (!account.optString("username").equalsIgnoreCase(String.valueOf(args.get("username")))
                            || !account.optString("password").equals(String.valueOf(args.get("password")))) {
                        throw new Fault(1002, "Invalid login");
                    }
                    if (device != null) {
                        associatedDevices.add(device);
                    }
                }
                String token = "ut-" + (++counter);
                userTokens.add(token);
                result.put("userId", account.optString("userId"));
                result.put("username", account.optString("username"));
                result.put("userAuthToken", token);
                result.put("isSubscriber", subscriber);
                return result;
            }
            case "user.getSettings":
                user(args);
                result.put("username", data.optJSONObject("account").optString("username"));
                result.put("isSubscriber", subscriber);
                return result;
            case "user.getStationListChecksum":
                user(args);
                result.put("checksum", checksum());
                return result;
            case "user.getStationList": {
                user(args);
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> station : stations) {
                    list.add(publicStation(station));
                }
                result.put("stations", list);
                result.put("checksum", checksum());
                return result;
            }
            case "user.emailPassword": {
                partner(args);
                if (!data.optJSONObject("account").optString("username").equalsIgnoreCase(String.valueOf(args.get("username")))) {
                    throw new Fault(1029, "User not found");
                }
                passwordMails.add(String.valueOf(args.get("username")));
                return result;
            }
            case "station.getGenreStationsChecksum":
                user(args);
                result.put("checksum", "genres-1");
                return result;
            case "station.getGenreStations": {
                user(args);
                Map<String, List<Object>> byCategory = new LinkedHashMap<>();
                JSONArray genres = data.optJSONArray("genreStations");
                for (int i = 0; i < genres.length(); i++) {
                    JSONObject genre = genres.optJSONObject(i);
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("stationName", genre.optString("stationName"));
                    entry.put("stationToken", genre.optString("musicToken"));
                    if (!byCategory.containsKey(genre.optString("category"))) {
                        byCategory.put(genre.optString("category"), new ArrayList<Object>());
                    }
                    byCategory.get(genre.optString("category")).add(entry);
                }
                List<Object> categories = new ArrayList<>();
                for (Map.Entry<String, List<Object>> category : byCategory.entrySet()) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("categoryName", category.getKey());
                    entry.put("stations", category.getValue());
                    categories.add(entry);
                }
                result.put("categories", categories);
                result.put("checksum", "genres-1");
                return result;
            }
            case "station.getPlaylist": {
                user(args);
                Map<String, Object> station = existing(args.get("stationToken"));
                List<Object> items = new ArrayList<>();
                if (!subscriber) {
                    JSONObject ad = data.optJSONObject("ad");
                    Map<String, Object> item = toMap(ad);
                    item.put("audioUrl", base + "audio/" + ad.optString("adToken") + ".mp3");
                    item.put("albumArtUrl", base + "art/" + ad.optString("adToken") + ".jpg");
                    items.add(item);
                }
                for (Object token : (List<?>) station.get("tracks")) {
                    JSONObject track = track(String.valueOf(token));
                    if (track != null) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("trackToken", track.optString("trackToken"));
                        item.put("songName", track.optString("songName"));
                        item.put("artistName", track.optString("artistName"));
                        item.put("albumName", track.optString("albumName"));
                        item.put("albumArtUrl", base + "art/" + track.optString("trackToken") + ".jpg");
                        item.put("audioUrl", base + "audio/" + track.optString("trackToken") + ".mp3");
                        item.put("songRating", 0);
                        item.put("allowFeedback", true);
                        items.add(item);
                    }
                }
                // Played stations move to the top of the list.
                stations.remove(station);
                stations.add(0, station);
                result.put("items", items);
                return result;
            }
            case "track.explainTrack": {
                user(args);
                JSONObject track = track(String.valueOf(args.get("trackToken")));
                if (track == null) {
                    throw new Fault(10, "Parameter value invalid");
                }
                result.put("explanation", track.optString("explanation"));
                return result;
            }
            case "station.addFeedback":
                user(args);
                feedback.add(args.get("trackToken") + (Boolean.TRUE.equals(args.get("isPositive")) ? ":up" : ":down"));
                return result;
            case "bookmark.addSongBookmark":
                user(args);
                bookmarks.add(String.valueOf(args.get("trackToken")));
                return result;
            case "ad.registerAd":
                user(args);
                for (Object token : array(args.get("adTrackingTokens"))) {
                    registeredAds.add(String.valueOf(token));
                }
                return result;
            case "station.createStation": {
                user(args);
                String musicToken = String.valueOf(args.get("musicToken"));
                for (Map<String, Object> station : stations) {
                    if (((List<?>) station.get("seeds")).contains(musicToken) || musicToken.equals(station.get("stationToken"))) {
                        return publicStation(station);
                    }
                }
                JSONObject music = music(musicToken);
                if (music == null) {
                    throw new Fault(10, "Parameter value invalid");
                }
                Map<String, Object> station = new LinkedHashMap<>();
                int id = 200 + (++counter);
                String name = music.has("artistName") && !music.has("songName") ? music.optString("artistName")
                        : music.has("songName") ? music.optString("songName") : music.optString("stationName");
                station.put("stationId", String.valueOf(id));
                station.put("stationToken", "st-" + id);
                station.put("stationName", music.has("category") ? name : name + " Radio");
                station.put("isQuickMix", false);
                station.put("isShared", false);
                station.put("allowAddMusic", true);
                station.put("allowDelete", true);
                station.put("allowRename", true);
                List<Object> genre = new ArrayList<>();
                if (music.has("category")) {
                    genre.add(music.optString("category"));
                }
                station.put("genre", genre);
                List<Object> seeds = new ArrayList<>();
                seeds.add(musicToken);
                station.put("seeds", seeds);
                station.put("tracks", toList(music.optJSONArray("tracks")));
                stations.add(0, station);
                return publicStation(station);
            }
            case "station.addMusic": {
                user(args);
                Map<String, Object> station = existing(args.get("stationToken"));
                JSONObject music = music(String.valueOf(args.get("musicToken")));
                if (music == null) {
                    throw new Fault(10, "Parameter value invalid");
                }
                if (!Boolean.TRUE.equals(station.get("allowAddMusic"))) {
                    throw new Fault(1008, "Call not allowed");
                }
                addAll(station, "seeds", Collections.<Object>singletonList(music.optString("musicToken")));
                addAll(station, "tracks", toList(music.optJSONArray("tracks")));
                return result;
            }
            case "station.deleteStation": {
                user(args);
                Map<String, Object> station = existing(args.get("stationToken"));
                if (!Boolean.TRUE.equals(station.get("allowDelete"))) {
                    throw new Fault(1008, "Call not allowed");
                }
                stations.remove(station);
                return result;
            }
            case "station.renameStation": {
                user(args);
                Map<String, Object> station = existing(args.get("stationToken"));
                String name = String.valueOf(args.get("stationName"));
                if (!Boolean.TRUE.equals(station.get("allowRename"))) {
                    throw new Fault(1008, "Call not allowed");
                }
                if (name.length() > 64) {
                    throw new Fault(1017, "Station name too long");
                }
                station.put("stationName", name);
                return result;
            }
            case "device.generateDeviceActivationCode": {
                partner(args);
                String code = String.format(Locale.ROOT, "%06d", 100000 + (++counter));
                activationCodes.put(code, String.valueOf(args.get("deviceId")));
                result.put("activationCode", code);
                result.put("activationUrl", base + "activate");
                return result;
            }
            case "device.disassociateDevice":
                userTokens.remove(user(args));
                associatedDevices.remove(String.valueOf(args.get("deviceId")));
                return result;
            case "music.search": {
                user(args);
                String query = String.valueOf(args.get("searchText"));
                result.put("artists", search("artists", query, "artistName"));
                result.put("songs", search("songs", query, "songName", "artistName"));
                result.put("genreStations", search("genreStations", query, "stationName"));
                return result;
            }
            default:
                throw new Fault(2, "Unknown method " + method);
        }
    }

    private static void partner(Map<String, Object> args) throws Fault {
        if (!partnerTokens.contains(String.valueOf(args.get("partnerAuthToken")))) {
            throw new Fault(1001, "Invalid auth token");
        }
    }

    private static String user(Map<String, Object> args) throws Fault {
        String token = String.valueOf(args.get("userAuthToken"));
        if (!userTokens.contains(token)) {
            throw new Fault(1001, "Invalid auth token");
        }
        return token;
    }

    private static Map<String, Object> station(Object token) {
        for (Map<String, Object> station : stations) {
            if (station.get("stationToken").equals(String.valueOf(token))) {
                return station;
            }
        }
        return null;
    }

    private static Map<String, Object> existing(Object token) throws Fault {
        Map<String, Object> station = station(token);
        if (station == null) {
            throw new Fault(1006, "Station does not exist");
        }
        return station;
    }

    private static Map<String, Object> publicStation(Map<String, Object> station) {
        Map<String, Object> copy = new LinkedHashMap<>(station);
        copy.remove("seeds");
        copy.remove("tracks");
        copy.put("artUrl", base + "art/" + station.get("stationToken") + ".jpg");
        return copy;
    }

    private static String checksum() {
        return Integer.toHexString(stations.toString().hashCode());
    }

    private static JSONObject track(String token) {
        JSONArray tracks = data.optJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.optJSONObject(i).optString("trackToken").equals(token)) {
                return tracks.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject music(String token) {
        for (String group : new String[]{"artists", "songs", "genreStations"}) {
            JSONArray items = data.optJSONArray(group);
            for (int i = 0; i < items.length(); i++) {
                if (items.optJSONObject(i).optString("musicToken").equals(token)) {
                    return items.optJSONObject(i);
                }
            }
        }
        return null;
    }

    private static List<Object> search(String group, String query, String... fields) {
        List<Object> found = new ArrayList<>();
        JSONArray items = data.optJSONArray(group);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (ServiceData.matches(item.optString(fields[0]), query)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("musicToken", item.optString("musicToken"));
                for (String field : fields) {
                    entry.put(field, item.optString(field));
                }
                found.add(entry);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static void addAll(Map<String, Object> station, String key, List<Object> values) {
        List<Object> list = new ArrayList<>((List<Object>) station.get(key));
        for (Object value : values) {
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        station.put(key, list);
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value instanceof JSONArray ? toList((JSONArray) value) : value);
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.opt(i));
            }
        }
        return list;
    }

    private static boolean isBlank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    // region XML-RPC values

    @SuppressWarnings("unchecked")
    private static void encode(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append("<struct>");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (entry.getValue() != null) {
                    out.append("<member><name>").append(escape(entry.getKey())).append("</name><value>");
                    encode(out, entry.getValue());
                    out.append("</value></member>");
                }
            }
            out.append("</struct>");
        } else if (value instanceof List) {
            out.append("<array><data>");
            for (Object item : (List<Object>) value) {
                out.append("<value>");
                encode(out, item);
                out.append("</value>");
            }
            out.append("</data></array>");
        } else if (value instanceof Boolean) {
            out.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else if (value instanceof Integer) {
            out.append("<int>").append(value).append("</int>");
        } else if (value instanceof Long) {
            out.append("<i8>").append(value).append("</i8>");
        } else if (value == null) {
            out.append("<nil/>");
        } else {
            out.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Object decode(Element value) {
        if (value == null) {
            return null;
        }
        Element type = null;
        for (Node node = value.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                type = (Element) node;
                break;
            }
        }
        if (type == null) {
            return value.getTextContent();
        }
        switch (type.getTagName()) {
            case "struct": {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Node node = type.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && "member".equals(((Element) node).getTagName())) {
                        map.put(child((Element) node, "name").getTextContent(), decode(child((Element) node, "value")));
                    }
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                Element data = child(type, "data");
                for (Node node = data != null ? data.getFirstChild() : null; node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && "value".equals(((Element) node).getTagName())) {
                        list.add(decode((Element) node));
                    }
                }
                return list;
            }
            case "int":
            case "i4":
            case "i8":
                return Long.parseLong(type.getTextContent().trim());
            case "boolean":
                return "1".equals(type.getTextContent().trim());
            case "nil":
                return null;
            default:
                return type.getTextContent();
        }
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                return (Element) node;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> struct(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    // endregion

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Five seconds of silence as 8 kHz 16-bit mono WAV: a track lasts while a test rates it. */
    private static byte[] silence() {
        int data = 8000 * 2 * 5;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000 * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return wav.array();
    }

    private static void bytes(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
