/*
 * Turns Pandora service calls into XML-RPC over HTTP. Each operation builds a parameter map with
 * partnerParams or userParams. call encodes that map as a methodCall, Blowfish-encrypts it when
 * the profile has a key, posts it, and decodes the answer into Maps, Lists, Longs, Booleans,
 * Doubles and Strings. Faults and transport failures are thrown as ErrorCodeException. The grouped
 * nested objects and the static search and fetchCategories all read and write the same
 * DeviceProfile2, so order matters: init supplies the serial and time offset, refresh the partner
 * token, and a listener login the session token that later requests send. The helpers struct,
 * array, text, number and flag turn missing or mistyped answer fields into empty collections,
 * null, 0 or false.
 */
package com.solrovia.playfi.pandora2;

import android.util.SparseArray;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The Pandora device API: every call PandoraSingleton makes goes through the static members here,
 * each an XML-RPC request to the endpoint of the device profile's speaker model (the setting
 * playfi.pandora.api_url takes its place when set).
 * <p>
 * How the calls use the profile's fields: the identifier is the device model of the partner
 * login, which sends the first and fourth masked values as the partner's user and password; the
 * second masked value, when there is one, encrypts request bodies (Blowfish, hex). authSecret
 * holds the partner token and listenerId the partner id; sessionId holds the token of the current
 * session (the partner's after refresh, the listener's after a login); userId and userName are the
 * listener's as the service returned them; authToken and deviceId hold the user name and password
 * a sign-in asks with (PandoraSingleton.signIn sets them so); deviceSerial is the id the account
 * associates this app with (the client id when known).
 * <p>
 * Station2 and Track2 are filled as the screens read them: a station's token (which presets and
 * add variety send) and its image URL (which the other calls send) both hold its station token,
 * its description its art URL, "added" marks the shuffle station; a track's art URL is its song
 * name, its album the artist, its artist the album, its station name the album art URL and its
 * source id the audio URL; an advertisement is a complete track whose genres are its tracking
 * tokens.
 */
final class NextTrackRunnable {

    /**
     * The group objects have no fields of their own; everything a call reads or writes lives in
     * the DeviceProfile2 passed to it.
     */
    static final DeviceInit deviceInit = new DeviceInit();
    static final SessionAuth sessionAuth = new SessionAuth();
    static final AccountStore accountStore = new AccountStore();
    static final SessionStore sessionStore = new SessionStore();
    static final StreamStore streamStore = new StreamStore();
    static final TrackFeedback trackFeedback = new TrackFeedback();
    static final TokenSyncer tokenSyncer = new TokenSyncer();
    static final DeviceSession deviceSession = new DeviceSession();
    static final PlaylistStore playlistStore = new PlaylistStore();

    /** Used by the calls that are not handed PandoraSingleton's client. */
    private static cz.msebera.android.httpclient.impl.client.CloseableHttpClient defaultClient;

    private NextTrackRunnable() {
    }

    /** Time sync with the service and the id this app is associated by. */
    static final class DeviceInit {
        /**
         * Sets the serial first and syncs time only after that, and it does both on every call,
         * but each step does work only when its condition holds.
         */
        void init(DeviceProfile2 device) throws ErrorCodeException {
            if (device == null) {
                throw new ErrorCodeException(ErrorCode.INTERNAL_ERROR);
            }
            // The serial is set once and kept. login, refreshWithName, getDeviceDetails and
            // signOut all send it as deviceId, so it has to stay the same from call to call.
            if (device.getDeviceSerial() == null) {
                device.setDeviceSerial(device.getClientId() != null ? device.getClientId() : UUID.randomUUID().toString());
            }
            // Seconds, to match the service's syncTime and the 3600-second window below.
            long now = System.currentTimeMillis() / 1000;
            // The offset is refreshed once an hour.
            if (device.getLastSyncTime() == 0 || now - device.getLastSyncTime() > 3600) {
                // The sync request carries an empty struct, so it needs no partner or listener
                // token.
                Map<String, Object> result = struct(call(null, device, "misc.sync", new HashMap<String, Object>()));
                // The offset is server seconds minus local seconds. For example, syncTime 1000100
                // with a local now of 1000000 gives 100, which partnerParams adds to every later
                // syncTime. A missing or non-numeric syncTime reads as 0, which makes the offset
                // -now.
                device.setTimeOffset(number(result.get("syncTime")) - now);
                // Recorded only after the call succeeds. A failure throws before this line, so the
                // next init tries the sync again.
                device.setLastSyncTime(now);
            }
        }
    }

    /** The partner login and the listener logins. */
    static final class SessionAuth {
        /**
         * Must run before any call built on partnerParams, because it sets the partner token those
         * calls send.
         */
        void refresh(DeviceProfile2 device) throws ErrorCodeException {
            Map<String, Object> params = new HashMap<>();
            params.put("username", device.decodeFirst());
            params.put("password", device.decodeFourth());
            params.put("deviceModel", device.getIdentifier());
            params.put("version", "5");
            Map<String, Object> result = struct(call(null, device, "auth.partnerLogin", params));
            device.setAuthSecret(text(result.get("partnerAuthToken")));
            device.setListenerId(text(result.get("partnerId")));
            // Until a listener login replaces it, sessionId holds the partner token, so userParams
            // calls made now send that token as userAuthToken.
            device.setSessionId(device.getAuthSecret());
        }

        /** Signs in with the profile's user name and password and associates this app with the account. */
        void login(DeviceProfile2 device) throws ErrorCodeException {
            // Relies on refresh for the partner token. Any field still null here, such as a serial
            // before init, is left out of the request by encode.
            Map<String, Object> params = partnerParams(device);
            params.put("loginType", "user");
            params.put("username", device.getAuthToken());
            params.put("password", device.getDeviceId());
            params.put("deviceId", device.getDeviceSerial());
            loggedIn(device, struct(call(null, device, "auth.userLogin", params)));
        }

        /** Signs in as the account this app is associated with; DEVICE_NOT_FOUND when there is none. */
        void refreshWithName(DeviceProfile2 device, String name) throws ErrorCodeException {
            Map<String, Object> params = partnerParams(device);
            params.put("loginType", "deviceId");
            params.put("deviceId", device.getDeviceSerial());
            // Without a name, the service is asked to find the account by deviceId alone.
            if (name != null) {
                params.put("username", name);
            }
            loggedIn(device, struct(call(null, device, "auth.userLogin", params)));
        }

        /**
         * Replaces the session token with the listener's. text maps missing fields to null, so an
         * answer without userAuthToken clears the session token.
         */
        private void loggedIn(DeviceProfile2 device, Map<String, Object> result) {
            device.setUserId(text(result.get("userId")));
            device.setUserName(text(result.get("username")));
            device.setSessionId(text(result.get("userAuthToken")));
        }
    }

    /** The listener's account and station list. */
    static final class AccountStore {
        void checkAccount(DeviceProfile2 device) throws ErrorCodeException {
            // Only checks that the call goes through. The returned settings are discarded, so a
            // fault or network failure shows up as ErrorCodeException and nothing else changes.
            call(null, device, "user.getSettings", userParams(device));
        }

        /** The station list's checksum, which changes whenever the list does. */
        String getUserToken(DeviceProfile2 device) throws ErrorCodeException {
            return text(struct(call(null, device, "user.getStationListChecksum", userParams(device))).get("checksum"));
        }

        /**
         * Stations already in the previous array are updated in place, so what the app keeps on
         * them (the skip count) stays.
         */
        Station2[] fetchStations(DeviceProfile2 device, SortOrder order, Station2[] previous) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("includeStationArtUrl", Boolean.TRUE);
            // includeStationArtUrl asks for artUrl in each station, which fillStation stores as
            // the description.
            List<Object> list = array(struct(call(null, device, "user.getStationList", params)).get("stations"));
            List<Station2> stations = new ArrayList<>();
            for (Object item : list) {
                Map<String, Object> data = struct(item);
                Station2 station = null;
                // Matching is a linear scan by station token for each item, so n new stations
                // against m old ones costs up to n*m comparisons. An old station with a null token
                // is never matched, and an unmatched item gets a fresh Station2.
                if (previous != null) {
                    for (Station2 old : previous) {
                        if (old != null && old.getToken() != null && old.getToken().equals(text(data.get("stationToken")))) {
                            station = old;
                            break;
                        }
                    }
                }
                if (station == null) {
                    station = new Station2();
                }
                // fillStation overwrites every field it maps, including on a reused station, so
                // only fields it doesn't touch survive from the old object.
                fillStation(station, data);
                stations.add(station);
            }
            // The service lists the most recently played first.
            if (order == SortOrder.SORT_ALPHABETICALLY) {
                Collections.sort(stations, new Comparator<Station2>() {
                    @Override
                    public int compare(Station2 first, Station2 second) {
                        // String.valueOf turns a null name into "null", so a nameless station
                        // sorts as if it had that name instead of throwing. Collections.sort is
                        // stable, so stations with equal names keep the service's order.
                        return String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName()));
                    }
                });
            }
            return stations.toArray(new Station2[stations.size()]);
        }

        /** Asks the service to mail a password reset to the account with this address. */
        void deleteStationById(DeviceProfile2 device, String email) throws ErrorCodeException {
            // Built on partnerParams only, so this request needs no listener session.
            Map<String, Object> params = partnerParams(device);
            params.put("username", email);
            call(null, device, "user.emailPassword", params);
        }
    }

    /** Station calls. */
    static final class SessionStore {
        /** The genre stations' checksum. */
        String getSessionToken(DeviceProfile2 device) throws ErrorCodeException {
            // Null when the answer carries no checksum.
            return text(struct(call(null, device, "station.getGenreStationsChecksum", userParams(device))).get("checksum"));
        }

        void fillQueue(DeviceProfile2 device, String stationToken, Vector<Track2> queue) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("stationToken", stationToken);
            // Appends to the caller's queue in the service's order without clearing it first. An
            // answer with no items adds nothing. Each Vector.add is synchronized on its own, but
            // the fill as a whole is not atomic.
            for (Object item : array(struct(call(null, device, "station.getPlaylist", params)).get("items"))) {
                queue.add(toTrack(struct(item)));
            }
        }

        /** Adds the music to the station (add variety). */
        void setCredentials(DeviceProfile2 device, String stationToken, String musicToken) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("stationToken", stationToken);
            params.put("musicToken", musicToken);
            call(null, device, "station.addMusic", params);
        }

        void deleteStation(DeviceProfile2 device, String stationToken) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("stationToken", stationToken);
            call(null, device, "station.deleteStation", params);
        }

        void renameStation(DeviceProfile2 device, Station2 station, String name) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            // Sends the image URL field, which fillStation and fetchCategories both set to the
            // station token.
            params.put("stationToken", station.getImageUrl());
            params.put("stationName", name);
            call(null, device, "station.renameStation", params);
            // The local name changes only after the call returns without throwing.
            station.setName(name);
        }

        /** Creates (or finds) the listener's station for the music token and fills the given station. */
        void fetchStation(DeviceProfile2 device, String musicToken, Station2 station) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("musicToken", musicToken);
            // Fills the caller's station in place; fields missing from the answer become null or
            // false.
            fillStation(station, struct(call(null, device, "station.createStation", params)));
        }

        void rateTrack(DeviceProfile2 device, boolean positive, String trackToken) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("trackToken", trackToken);
            // A Boolean goes out as <boolean>1</boolean> or <boolean>0</boolean>.
            params.put("isPositive", positive);
            call(null, device, "station.addFeedback", params);
        }
    }

    /** Why a track plays. */
    static final class StreamStore {
        String fetchAudioUrl(DeviceProfile2 device, String trackToken) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("trackToken", trackToken);
            // Returns the explanation text, or null when the answer has none.
            return text(struct(call(null, device, "track.explainTrack", params)).get("explanation"));
        }
    }

    /** Bookmarks the song. */
    static final class TrackFeedback {
        void send(DeviceProfile2 device, String trackToken) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("trackToken", trackToken);
            call(null, device, "bookmark.addSongBookmark", params);
        }
    }

    /** Registers a played advertisement by its tracking tokens. */
    static final class TokenSyncer {
        void sync(DeviceProfile2 device, String[] trackingTokens) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            // A null array is sent as an empty array, so the member is still present.
            // Arrays.asList wraps the array so that encode sees a List and writes an <array>.
            params.put("adTrackingTokens", trackingTokens != null ? Arrays.asList(trackingTokens) : new ArrayList<Object>());
            call(null, device, "ad.registerAd", params);
        }
    }

    /** The association of this app with an account. */
    static final class DeviceSession {
        /** The activation code for this app and the address where the listener enters it. */
        String[] getDeviceDetails(DeviceProfile2 device) throws ErrorCodeException {
            Map<String, Object> params = partnerParams(device);
            params.put("deviceId", device.getDeviceSerial());
            Map<String, Object> result = struct(call(null, device, "device.generateDeviceActivationCode", params));
            // Index 0 is the code and index 1 the address; either one is null when the answer
            // lacks it.
            return new String[]{text(result.get("activationCode")), text(result.get("activationUrl"))};
        }

        void signOut(DeviceProfile2 device) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("deviceId", device.getDeviceSerial());
            // The profile is cleared only after the service accepts the call, so a failure leaves
            // the session and user id in place. userName is not touched.
            call(null, device, "device.disassociateDevice", params);
            device.setSessionId(null);
            device.setUserId(null);
        }
    }

    /** The full search: song, artist and genre rows under their header names. */
    static final class PlaylistStore {
        Object[] fetchSongs(DeviceProfile2 device, String query) throws ErrorCodeException {
            Map<String, Object> params = userParams(device);
            params.put("searchText", query);
            Map<String, Object> result = struct(call(null, device, "music.search", params));
            List<Object> rows = new ArrayList<>();
            // Groups always come in this fixed order, and an empty group adds no header. For
            // example, 2 songs, 0 artists and 1 genre give ["songs", s1, s2, "genreStations", g1].
            for (String group : new String[]{"songs", "artists", "genreStations"}) {
                List<Object> items = array(result.get(group));
                if (!items.isEmpty()) {
                    rows.add(group);
                    for (Object item : items) {
                        // Each row is copied into a HashMap, so the field order decode kept within
                        // a row is lost.
                        rows.add(new HashMap<String, Object>(struct(item)));
                    }
                }
            }
            return rows.toArray();
        }
    }

    /**
     * Search as the listener types: artists, then songs, then genre stations, each as
     * {musicToken, name} ({musicToken, artistName, songName} for songs).
     */
    static void search(cz.msebera.android.httpclient.impl.client.CloseableHttpClient client, DeviceProfile2 device,
                       SparseArray results, String query, boolean extendedSearch) throws ErrorCodeException {
        // Uses the caller's client when one is given. results is written from key 0 upward and is
        // not cleared first. For example, 2 artists and 1 song fill keys 0 and 1 with artists and
        // key 2 with the song.
        Map<String, Object> params = userParams(device);
        params.put("searchText", query);
        // When true, the service is asked to include near matches.
        params.put("includeNearMatches", extendedSearch);
        Map<String, Object> result = struct(call(client, device, "music.search", params));
        int index = 0;
        for (Object item : array(result.get("artists"))) {
            Map<String, Object> artist = struct(item);
            results.put(index++, new String[]{text(artist.get("musicToken")), text(artist.get("artistName"))});
        }
        for (Object item : array(result.get("songs"))) {
            Map<String, Object> song = struct(item);
            results.put(index++, new String[]{text(song.get("musicToken")), text(song.get("artistName")), text(song.get("songName"))});
        }
        for (Object item : array(result.get("genreStations"))) {
            Map<String, Object> genre = struct(item);
            results.put(index++, new String[]{text(genre.get("musicToken")), text(genre.get("stationName"))});
        }
    }

    /** The genre categories and their stations, with the list's checksum. */
    static CategoryResult fetchCategories(DeviceProfile2 device) throws ErrorCodeException {
        // Every category and station is built new on each call; nothing is reused from earlier
        // results.
        Map<String, Object> result = struct(call(null, device, "station.getGenreStations", userParams(device)));
        List<StationCategory> categories = new ArrayList<>();
        for (Object item : array(result.get("categories"))) {
            Map<String, Object> data = struct(item);
            StationCategory category = new StationCategory();
            category.setName(text(data.get("categoryName")));
            List<Station2> stations = new ArrayList<>();
            for (Object entry : array(data.get("stations"))) {
                Map<String, Object> genre = struct(entry);
                Station2 station = new Station2();
                station.setName(text(genre.get("stationName")));
                station.setToken(text(genre.get("stationToken")));
                // Token and image URL both get the station token, as in fillStation, so
                // renameStation and the calls that use getToken find it either way.
                station.setImageUrl(text(genre.get("stationToken")));
                stations.add(station);
            }
            category.setStations(stations.toArray(new Station2[stations.size()]));
            categories.add(category);
        }
        CategoryResult ret = new CategoryResult();
        ret.setCategories(categories.toArray(new StationCategory[categories.size()]));
        // Null when the answer has no checksum.
        ret.setCheckSum(text(result.get("checksum")));
        return ret;
    }

    /**
     * Maps isQuickMix to added and artUrl to description. Each genre entry goes into the array as
     * decoded.
     */
    private static void fillStation(Station2 station, Map<String, Object> data) {
        station.setToken(text(data.get("stationToken")));
        station.setImageUrl(text(data.get("stationToken")));
        station.setName(text(data.get("stationName")));
        // See flag: only a Boolean true, "1" or "true" in any case counts as true, and a missing
        // field counts as false.
        station.setShared(flag(data.get("isShared")));
        station.setAdded(flag(data.get("isQuickMix")));
        station.setCanAddVariety(flag(data.get("allowAddMusic")));
        station.setCanDelete(flag(data.get("allowDelete")));
        station.setCanRename(flag(data.get("allowRename")));
        station.setDescription(text(data.get("artUrl")));
        List<Object> genres = array(data.get("genre"));
        station.setGenres(genres.toArray(new String[genres.size()]));
    }

    /**
     * An adToken makes the item an advertisement. It is marked complete, its title and company
     * name take the song-name and artist slots, and it gets no artist and no feedback flag. Both
     * kinds then read the album art URL, audio URL and rating from the same fields.
     */
    private static Track2 toTrack(Map<String, Object> data) {
        Track2 track = new Track2();
        if (data.get("adToken") != null) {
            track.markComplete();
            track.setTrackToken(text(data.get("adToken")));
            track.setArtUrl(text(data.get("title")));
            track.setAlbum(text(data.get("companyName")));
            List<Object> tokens = array(data.get("adTrackingTokens"));
            track.setGenres(tokens.toArray(new String[tokens.size()]));
        } else {
            track.setTrackToken(text(data.get("trackToken")));
            track.setArtUrl(text(data.get("songName")));
            track.setAlbum(text(data.get("artistName")));
            track.setArtist(text(data.get("albumName")));
            track.setFlagged(flag(data.get("allowFeedback")));
        }
        track.setStationName(text(data.get("albumArtUrl")));
        track.setSourceId(text(data.get("audioUrl")));
        // Any songRating above 0 gives THUMBS_UP. Zero, a negative value, a missing rating or an
        // unparsable one all give NEUTRAL.
        track.setRating(number(data.get("songRating")) > 0 ? Rating.THUMBS_UP : Rating.NEUTRAL);
        return track;
    }

    /**
     * syncTime is local seconds plus the offset from init; for example, local 1000000 with offset
     * 100 sends 1000100. It is a Long, so encode writes it as <i8>.
     */
    private static Map<String, Object> partnerParams(DeviceProfile2 device) {
        Map<String, Object> params = new HashMap<>();
        params.put("partnerAuthToken", device.getAuthSecret());
        params.put("syncTime", System.currentTimeMillis() / 1000 + device.getTimeOffset());
        return params;
    }

    private static Map<String, Object> userParams(DeviceProfile2 device) {
        Map<String, Object> params = partnerParams(device);
        // A null session token is left out of the body, because encode skips null members.
        params.put("userAuthToken", device.getSessionId());
        return params;
    }

    // region XML-RPC

    private static synchronized cz.msebera.android.httpclient.impl.client.CloseableHttpClient getDefaultClient() {
        // Created lazily under the class lock, so callers that arrive first at the same time still
        // share one client.
        if (defaultClient == null) {
            defaultClient = cz.msebera.android.httpclient.impl.client.HttpClients.createDefault();
        }
        return defaultClient;
    }

    /**
     * Posts the call and returns the value of the answer. A fault answers with its code
     * (ErrorCodeException(int)); failures of the connection with the network codes.
     */
    static Object call(cz.msebera.android.httpclient.impl.client.CloseableHttpClient client, DeviceProfile2 device,
                       String method, Map<String, Object> params) throws ErrorCodeException {
        String url = device.getHttpsUrl();
        // A null URL fails before any request is built.
        if (url == null) {
            throw new ErrorCodeException(ErrorCode.PARTNER_NOT_SUPPORTED);
        }
        // The method name goes in unescaped, and the whole params map becomes a single struct
        // value. The URL also repeats the method as a query parameter.
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>").append(method)
                .append("</methodName><params><param><value>");
        encode(body, params);
        body.append("</value></param></params></methodCall>");

        cz.msebera.android.httpclient.client.methods.HttpPost post = new cz.msebera.android.httpclient.client.methods.HttpPost(url + "?method=" + method);
        // Connecting may take up to 10 s, and reading may wait up to 20 s between data; running
        // over becomes one of the timeout codes below.
        post.setConfig(cz.msebera.android.httpclient.client.config.RequestConfig.custom()
                .setConnectTimeout(10000).setSocketTimeout(20000).build());
        // When the profile has a second masked value, the body goes as hex ciphertext but is still
        // labelled text/xml.
        post.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(encrypt(device.decodeSecond(), body.toString()),
                cz.msebera.android.httpclient.entity.ContentType.create("text/xml", StandardCharsets.UTF_8)));
        byte[] answer;
        try {
            cz.msebera.android.httpclient.client.methods.CloseableHttpResponse response =
                    (client != null ? client : getDefaultClient()).execute(post);
            try {
                // Any status other than 200 fails without the body being read.
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new ErrorCodeException(ErrorCode.UNKNOWN_NETWORK_EXCEPTION);
                }
                answer = cz.msebera.android.httpclient.util.EntityUtils.toByteArray(response.getEntity());
            } finally {
                // The response is closed on both paths, so its connection is released before the
                // status error propagates or parsing starts.
                response.close();
            }
        } catch (cz.msebera.android.httpclient.conn.ConnectTimeoutException e) {
            throw new ErrorCodeException(ErrorCode.CONNECTION_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new ErrorCodeException(ErrorCode.SOCKET_TIMEOUT);
        } catch (UnknownHostException e) {
            throw new ErrorCodeException(ErrorCode.UNKNOWN_HOST);
        } catch (SSLPeerUnverifiedException e) {
            throw new ErrorCodeException(ErrorCode.SSL_PEER_UNVERIFIED);
        } catch (SSLException e) {
            throw new ErrorCodeException(ErrorCode.SSL_PROTOCOL_EXCEPTOION);
        } catch (InterruptedIOException e) {
            throw new ErrorCodeException(ErrorCode.CONNECTION_TIMEOUT);
        } catch (IOException e) {
            throw new ErrorCodeException(ErrorCode.CONNECTION_FAILED);
        }

        Element root;
        try {
            // Any parse failure, including an empty or non-XML answer, becomes UNKNOWN_ERROR.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
            root = document.getDocumentElement();
        } catch (Exception e) {
            throw new ErrorCodeException(ErrorCode.UNKNOWN_ERROR);
        }
        Element fault = child(root, "fault");
        if (fault != null) {
            Map<String, Object> detail = struct(decode(child(fault, "value")));
            // A fault throws its numeric faultCode; a missing or non-numeric code becomes 0
            // through number.
            throw new ErrorCodeException((int) number(detail.get("faultCode")));
        }
        Element params2 = child(root, "params");
        Element param = params2 != null ? child(params2, "param") : null;
        // An answer with no params or param element yields null, which struct and array then treat
        // as empty.
        return param != null ? decode(child(param, "value")) : null;
    }

    /** Without a key the body goes as it is. */
    private static String encrypt(String key, String body) throws ErrorCodeException {
        // A null or empty key leaves the body as plain XML.
        if (key == null || key.isEmpty()) {
            return body;
        }
        try {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            // Zero-pads to a multiple of the 8-byte Blowfish block, because NoPadding rejects
            // partial blocks. For example, 13 bytes become 16, and 16 stay 16.
            data = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(data)) {
                // Each byte becomes two lowercase hex digits, so the text is twice the padded
                // length; b & 0xff keeps negative bytes from printing as sign-extended values.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any cipher failure, such as a key length Blowfish does not accept, becomes
            // INTERNAL_ERROR.
            throw new ErrorCodeException(ErrorCode.INTERNAL_ERROR);
        }
    }

    @SuppressWarnings("unchecked")
    private static void encode(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append("<struct>");
            // Members go out in the map's iteration order, which for a HashMap is unspecified.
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
        } else {
            out.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
    }

    private static String escape(String text) {
        // Only &, < and > are escaped, and & goes first so the entities added after it are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A value with no child element is read as its text, the XML-RPC default string. int, i4 and
     * i8 all decode to Long, so callers always get Long for integers.
     */
    private static Object decode(Element value) {
        if (value == null) {
            return null;
        }
        Element type = null;
        // Skips whitespace text nodes to reach the first element, which names the type.
        for (Node node = value.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                type = (Element) node;
                break;
            }
        }
        if (type == null) {
            return value.getTextContent();
        }
        String name = type.getTagName();
        switch (name) {
            case "struct": {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Node node = type.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && "member".equals(((Element) node).getTagName())) {
                        Element nameElement = child((Element) node, "name");
                        // A member with no name is stored under "". A repeated name keeps the last
                        // value at the first one's position, because LinkedHashMap keeps insertion
                        // order when a key is replaced.
                        map.put(nameElement != null ? nameElement.getTextContent() : "", decode(child((Element) node, "value")));
                    }
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                Element data = child(type, "data");
                if (data != null) {
                    for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling()) {
                        if (node instanceof Element && "value".equals(((Element) node).getTagName())) {
                            list.add(decode((Element) node));
                        }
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
            case "double":
                return Double.parseDouble(type.getTextContent().trim());
            case "nil":
                return null;
            default:
                // Any other type, such as string, dateTime.iso8601 or base64, is returned as its
                // raw text without further decoding.
                return type.getTextContent();
        }
    }

    /**
     * Looks only at direct children and returns the first match, never a deeper descendant.
     */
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
        // Anything but a Map gives a fresh empty HashMap, so a lookup on a missing struct returns
        // null instead of throwing.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    private static String text(Object value) {
        // Null stays null; numbers and booleans become their string form, e.g. Long 7 gives "7".
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * For example, Long 42 and " 42 " both give 42, Double 3.9 gives 3 by truncation, and null or
     * "abc" give 0.
     */
    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(String.valueOf(value).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean flag(Object value) {
        // A Boolean is taken as is. Otherwise only "1" or "true" in any case is true, so null, 0,
        // "yes" and the like are false.
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
    }

    // endregion
}
