/*
 * Requests are handled on a loopback HTTP server whose static state is shared by every request:
 * the loaded data, the favorites, the issued tokens and the flags. An answer is built under the
 * class lock. start() creates the server only once, but it calls reset() on every call, so each
 * call reloads the data and clears the tokens, the flags and the request log. A login with a real
 * token is accepted only if the token decrypts to text ending in a token that an earlier token=0
 * call issued. The favorites set decides which items the favorites directory lists, and whether
 * each bookmark address says Add or Remove. Pages that are not known get 404, and the down flag
 * answers 503 after the request has already been logged.
 */
package com.solrovia.playfi.stubs.services;

import com.solrovia.playfi.stubs.shadows.ShadowVTunerBlowfishJNI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the vTuner internet-radio servers (http://solrovia.vtuner.com and
 * http://solrovia2.vtuner.com, /setupapp/solrovia/asp/BrowseXML/...) on loopback, answering in
 * vTuner's XML (ListOfItems of Item elements) from stubs/data/vtuner.json: the token exchange
 * (loginXML.asp?token=0 gives an EncryptedToken; the login with the encrypted answer gives the
 * root directories and the Search item, or a "Login Error" display), directories by id
 * (navXML.asp), stations by id (Search.asp?sSearchtype=3), podcasts by id (sSearchtype=4),
 * search on names (sSearchtype=1/2, filtered on the query), podcast episodes (podcastXML.asp),
 * the schedule of a station (schedonnow.asp) and the favorites, which bookmark URLs add and
 * remove. Stream addresses that start with "/" are served by {@link AudioStreamServer}.
 * {@link #start()} points the settings playfi.vtuner.api_url, playfi.vtuner.backup_url and
 * playfi.vtuner.probe_url at this server. {@link #setDown(boolean)} makes every answer a 503, as
 * an unreachable service.
 */
public final class VtunerServer {

    private static final String PATH = "/setupapp/solrovia/asp/BrowseXML/";

    private static HttpServer server;
    private static JSONObject data;
    private static Set<String> favorites;
    private static Set<String> issuedTokens;
    private static boolean refuseLogin;
    private static boolean down;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private VtunerServer() {
    }

    /** Starts the server (once) with fresh data and points the app's vTuner settings at it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the vTuner stand-in", e);
            }
            server.createContext("/", VtunerServer::handle);
            server.start();
        }
        reset();
        String base = base();
        System.setProperty("playfi.vtuner.api_url", base);
        System.setProperty("playfi.vtuner.backup_url", base);
        System.setProperty("playfi.vtuner.probe_url", base + "/");
        return base;
    }

    public static void stop() {
        HttpServer running;
        synchronized (VtunerServer.class) {
            running = server;
            server = null;
        }
        // Stopped outside the lock: stop waits for a request in progress, whose answer takes the lock.
        if (running != null) {
            running.stop(0);
        }
        System.clearProperty("playfi.vtuner.api_url");
        System.clearProperty("playfi.vtuner.backup_url");
        System.clearProperty("playfi.vtuner.probe_url");
    }

    /** Reloads the data: favorites as the data file has them; logins accepted, server up. */
    public static synchronized void reset() {
        data = ServiceData.load("vtuner");
        favorites = new LinkedHashSet<>();
        JSONArray favs = data.optJSONArray("favorites");
        for (int i = 0; favs != null && i < favs.length(); i++) {
            favorites.add(favs.optString(i));
        }
        issuedTokens = new LinkedHashSet<>();
        refuseLogin = false;
        down = false;
        requests.clear();
    }

    /** Makes every login answer "Login Error", as the service does for an unknown device. */
    public static void setRefuseLogin(boolean refuse) {
        refuseLogin = refuse;
    }

    /** Makes every request fail with HTTP 503. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static Set<String> getFavorites() {
        return Collections.unmodifiableSet(favorites);
    }

    /** The paths and queries asked for, in order. */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery != null ? "?" + rawQuery : ""));
        if (down) {
            send(exchange, 503, "");
            return;
        }
        Map<String, String> query = parse(rawQuery);
        String page = path.toLowerCase().startsWith(PATH.toLowerCase()) ? path.substring(PATH.length()).toLowerCase() : path;
        String body;
        synchronized (VtunerServer.class) {
            body = answer(page, query);
        }
        if (body == null) {
            send(exchange, 404, "");
        } else {
            send(exchange, 200, body);
        }
    }

    private static String answer(String page, Map<String, String> query) {
        JSONObject cipher = data.optJSONObject("cipher");
        switch (page) {
            case "loginxml.asp": {
                String token = query.get("token");
                if ("0".equals(token)) {
                    String issued = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    issuedTokens.add(issued);
                    return "<EncryptedToken>" + ShadowVTunerBlowfishJNI.encrypt(cipher.optString("key"), cipher.optString("iv"), issued)
                            + "</EncryptedToken>";
                }
                String plain = token == null ? "" : ShadowVTunerBlowfishJNI.decrypt(cipher.optString("key"), cipher.optString("iv"), token);
                boolean known = false;
                for (String issued : issuedTokens) {
                    known |= plain.endsWith(issued);
                }
                if (refuseLogin || !known) {
                    return list(display("Login Error"));
                }
                StringBuilder items = new StringBuilder();
                JSONArray root = data.optJSONArray("root");
                for (int i = 0; i < root.length(); i++) {
                    items.append(dir(directory(root.optString(i))));
                }
                items.append(item("Search", "SearchURL", url("Search.asp?sSearchtype=2"), "SearchURLBackUp", url("Search.asp?sSearchtype=2"),
                        "SearchTextbox", "", "SearchCaption", "Search", "SearchButtonGo", "Go", "SearchButtonCancel", "Cancel"));
                return list(items.toString());
            }
            case "navxml.asp": {
                JSONObject directory = directory(query.get("gofile"));
                if (directory == null) {
                    return list(display("No items"));
                }
                StringBuilder items = new StringBuilder(previous(directory.optString("parent")));
                if ("favorites".equals(directory.optString("id"))) {
                    for (String id : favorites) {
                        JSONObject station = find("stations", id);
                        items.append(station != null ? station(station, true) : podcast(find("podcasts", id), true));
                    }
                } else {
                    JSONArray children = directory.optJSONArray("children");
                    for (int i = 0; children != null && i < children.length(); i++) {
                        items.append(dir(directory(children.optString(i))));
                    }
                    for (JSONObject station : in("stations", directory.optString("id"))) {
                        items.append(station(station, false));
                    }
                    for (JSONObject podcast : in("podcasts", directory.optString("id"))) {
                        items.append(podcast(podcast, false));
                    }
                }
                return list(items.toString());
            }
            case "search.asp": {
                String type = query.get("ssearchtype");
                String term = query.get("search");
                StringBuilder items = new StringBuilder(previous("root"));
                if ("3".equals(type)) {
                    JSONObject station = find("stations", term);
                    return station == null ? list(display("No station")) : list(items + station(station, favorites.contains(term)));
                }
                if ("4".equals(type)) {
                    JSONObject podcast = find("podcasts", term);
                    return podcast == null ? list(display("No podcast")) : list(items + podcast(podcast, favorites.contains(term)));
                }
                int end = parseInt(query.get("enditems"), 100);
                int count = 0;
                for (String kind : new String[]{"stations", "podcasts"}) {
                    JSONArray all = data.optJSONArray(kind);
                    for (int i = 0; i < all.length() && count < end; i++) {
                        JSONObject entry = all.optJSONObject(i);
                        if (ServiceData.matches(entry.optString("name"), term)) {
                            items.append(kind.equals("stations") ? station(entry, false) : podcast(entry, false));
                            count++;
                        }
                    }
                }
                return list(items.toString());
            }
            case "podcastxml.asp": {
                JSONObject podcast = find("podcasts", query.get("id"));
                if (podcast == null) {
                    return list(display("No podcast"));
                }
                StringBuilder items = new StringBuilder(previous("root"));
                JSONArray episodes = podcast.optJSONArray("episodes");
                for (int i = 0; i < episodes.length(); i++) {
                    JSONObject episode = episodes.optJSONObject(i);
                    items.append(item("ShowEpisode", "ShowEpisodeID", episode.optString("id"), "ShowEpisodeName", episode.optString("name"),
                            "ShowEpisodeURL", stream(episode.optString("url")), "BookmarkShow", url("AddFavorite.asp?id=" + podcast.optString("id")),
                            "ShowEpisodeDesc", episode.optString("desc"), "ShowDesc", podcast.optString("desc"), "ShowFormat", podcast.optString("format"),
                            "Lang", "English", "Country", "", "ShowMime", episode.optString("mime", "MP3")));
                }
                return list(items.toString());
            }
            case "schedonnow.asp":
            case "schedonnowbackup.asp": {
                String id = query.get("stationid");
                JSONObject show = id == null ? null : data.optJSONObject("schedule").optJSONObject(id.replaceAll("X$", ""));
                if (show == null) {
                    return list(display("No schedule"));
                }
                return list(item("Show", "ShowID", show.optString("id"), "ShowName", show.optString("name"), "ShowDesc", show.optString("desc"),
                        "Bookmark", "", "Logo", show.optString("logo"), "ShowStart", show.optString("start"), "ShowEnd", show.optString("end")));
            }
            case "addfavorite.asp":
                favorites.add(query.get("id"));
                return list(display("Added to favorites"));
            case "removefavorite.asp":
                favorites.remove(query.get("id"));
                return list(display("Removed from favorites"));
            default:
                return null;
        }
    }

    private static JSONObject directory(String id) {
        JSONArray dirs = data.optJSONArray("directories");
        for (int i = 0; i < dirs.length(); i++) {
            if (dirs.optJSONObject(i).optString("id").equals(id)) {
                return dirs.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(String kind, String id) {
        JSONArray all = data.optJSONArray(kind);
        for (int i = 0; id != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(id)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> in(String kind, String dirId) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray all = data.optJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            JSONArray dirs = all.optJSONObject(i).optJSONArray("dirs");
            for (int j = 0; dirs != null && j < dirs.length(); j++) {
                if (dirs.optString(j).equals(dirId)) {
                    result.add(all.optJSONObject(i));
                }
            }
        }
        return result;
    }

    private static String previous(String parentId) {
        String back = url("navXML.asp?gofile=" + parentId);
        return item("Previous", "UrlPrevious", back, "UrlPreviousBackUp", back);
    }

    private static String dir(JSONObject directory) {
        String target = url("navXML.asp?gofile=" + directory.optString("id"));
        return item("Dir", "Title", directory.optString("title"), "IconTitle", directory.optString("title"), "UrlDir", target, "UrlDirBackUp", target);
    }

    private static String station(JSONObject station, boolean favorite) {
        String id = station.optString("id");
        return item("Station", "StationId", id, "StationName", station.optString("name"), "StationUrl", stream(station.optString("stream")),
                "StationDesc", station.optString("desc"), "Logo", station.optString("logo"), "StationFormat", station.optString("format"),
                "StationLocation", station.optString("location"), "StationBandWidth", station.optString("bandwidth", "128"),
                "StationMime", station.optString("mime", "MP3"), "Relia", "5",
                "Bookmark", url((favorite ? "RemoveFavorite.asp?id=" : "AddFavorite.asp?id=") + id));
    }

    private static String podcast(JSONObject podcast, boolean favorite) {
        String id = podcast.optString("id");
        String episodes = url("podcastXML.asp?id=" + id);
        return item("ShowOnDemand", "ShowOnDemandID", id, "ShowOnDemandName", podcast.optString("name"), "ShowOnDemandURL", episodes,
                "ShowOnDemandURLBackUp", episodes, "BookmarkShow", url((favorite ? "RemoveFavorite.asp?id=" : "AddFavorite.asp?id=") + id),
                "Logo", podcast.optString("logo"));
    }

    private static String stream(String address) {
        return address.startsWith("/") ? AudioStreamServer.url(address) : address;
    }

    private static String url(String page) {
        return base() + PATH + page;
    }

    private static String display(String text) {
        return item("Display", "Display", text);
    }

    private static String item(String type, String... pairs) {
        StringBuilder sb = new StringBuilder("<Item><ItemType>").append(type).append("</ItemType>");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return sb.append("</Item>").toString();
    }

    private static String list(String items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListOfItems>" + items + "</ListOfItems>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").toLowerCase();
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!result.containsKey(key)) {
                    result.put(key, value);
                }
            } catch (Exception e) {
                result.put(pair, "");
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes.length > 0) {
                out.write(bytes);
            }
        }
    }
}
