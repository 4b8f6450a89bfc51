/*
 * Sign-in, the library lists, the playlists, the id counter and the recorded events live in static
 * fields that the Robolectric resetter clears before the next test. Changes a test makes through
 * the add, remove and playlist calls are kept only in memory and never reach a Napster account, as
 * the native library's calls do, and catalogue answers come from the JSON file rather than the
 * live service.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyContent;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenreResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyImage;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlayback;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySession;
import com.solrovia.playfi.sdk.rhapsody.RhapsodySimilarArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationPlayback;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native Napster library (libplayfirhapsody) behind
 * com.solrovia.playfi.sdk.rhapsody.PlayFiRhapsodySDKJNI, answering from stubs/data/rhapsody.json:
 * sign-in (the user and password there), the user's details, the catalogue (top artists, albums
 * and tracks, new releases, genres with their top content, stations and posts, artists' tracks,
 * discography, posts and similar artists), search (filtered on the query), the user's library
 * (albums, artists, tracks, stations, favorite tracks and playlists, each changed by the add and
 * remove calls), playlists (create, rename, delete, add and remove tracks, add an album,
 * reorder), station playback, radio thumbs, playback sessions, stream addresses served by
 * {@link AudioStreamServer}, and play start and stop events (kept for tests). The app key and
 * secret are not judged. The account's subscription has expired, so stream requests are refused
 * with RHAPSODY_FORBIDDEN unless a test calls {@link #setSubscribed(boolean)}. Errors are set on
 * the RhapsodyException passed in.
 */
@Implements(className = "com.solrovia.playfi.sdk.rhapsody.PlayFiRhapsodySDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiRhapsodySDKJNI {

    private static JSONObject data;
    private static Boolean subscribed;
    private static boolean unreachable;
    private static boolean signedIn;
    private static int counter;
    private static Map<String, List<String>> library;
    private static Map<String, JSONObject> playlists;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> thumbs = Collections.synchronizedList(new ArrayList<String>());

    @Resetter
    public static void reset() {
        data = null;
        subscribed = null;
        unreachable = false;
        signedIn = false;
        counter = 0;
        library = null;
        playlists = null;
        events.clear();
        thumbs.clear();
    }

    /** A test's own account may have an active subscription. */
    public static void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    /** While false, every request fails as a host that cannot be resolved. */
    public static void setReachable(boolean reachable) {
        unreachable = !reachable;
    }

    public static String getUsername() {
        return account().optString("username");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    /** Play events sent so far: "start trackId" or "stop trackId". */
    public static List<String> getPlayEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Radio thumbs sent so far: "up trackId stationId" or "down trackId stationId". */
    public static List<String> getThumbs() {
        synchronized (thumbs) {
            return new ArrayList<>(thumbs);
        }
    }

    /** The ids of one library list ("albums", "artists", "tracks", "stations", "favorites"). */
    public static List<String> getLibrary(String list) {
        return new ArrayList<>(library().get(list));
    }

    /** A user playlist's track ids, or null when there is no such playlist. */
    public static List<String> getPlaylistTracks(String playlistId) {
        JSONObject playlist = playlists().get(playlistId);
        return playlist == null ? null : strings(playlist.optJSONArray("tracks"));
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("rhapsody");
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static boolean isSubscribed() {
        return subscribed != null ? subscribed : !"EXPIRED".equals(account().optString("state"));
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static Map<String, List<String>> library() {
        if (library == null) {
            library = new LinkedHashMap<>();
            JSONObject saved = data().optJSONObject("library");
            for (String list : new String[]{"albums", "artists", "tracks", "stations", "favorites"}) {
                library.put(list, strings(saved.optJSONArray(list)));
            }
        }
        return library;
    }

    private static Map<String, JSONObject> playlists() {
        if (playlists == null) {
            playlists = new LinkedHashMap<>();
            JSONArray saved = data().optJSONObject("library").optJSONArray("playlists");
            for (int i = 0; i < saved.length(); i++) {
                JSONObject copy = copy(saved.optJSONObject(i));
                playlists.put(copy.optString("id"), copy);
            }
        }
        return playlists;
    }

    private static JSONObject copy(JSONObject spec) {
        try {
            return new JSONObject(spec.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject spec, String key, Object value) {
        try {
            spec.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unreachable or signed out: sets the error and returns true. */
    private static boolean refused(RhapsodyException e) {
        if (unreachable) {
            // The failure comes from the flag alone, before sign-in is checked, whereas the native
            // library reports this code only when a host name really cannot be resolved.
            e.setErrorEnum(RhapsodyErrorCode.COULDNOT_RESOLVE_HOST);
            return true;
        }
        if (!signedIn) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RHAPSODY_NOT_LOGGEDIN);
            return true;
        }
        return false;
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data().optJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(String name, String id) {
        for (JSONObject item : list(name)) {
            if (item.optString("id").equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit > 0 ? Math.min(from + limit, all.size()) : all.size();
        return all.subList(from, to);
    }

    private static RhapsodyArtist artist(String id) {
        JSONObject spec = find("artists", id);
        RhapsodyArtist artist = new RhapsodyArtist();
        artist.setId(spec.optString("id"));
        artist.setName(spec.optString("name"));
        return artist;
    }

    private static RhapsodyAlbum album(String id) {
        JSONObject spec = find("albums", id);
        RhapsodyAlbum album = new RhapsodyAlbum();
        album.setId(spec.optString("id"));
        album.setName(spec.optString("name"));
        album.setArtist(artist(spec.optString("artist")));
        album.setReleased(spec.optLong("released"));
        JSONObject typeSpec = spec.optJSONObject("type");
        if (typeSpec != null) {
            // the release type an artist's albums are grouped by ("0" main releases, ...)
            RhapsodyItem type = new RhapsodyItem();
            type.setId(typeSpec.optString("id"));
            type.setName(typeSpec.optString("name"));
            album.setType(type);
        }
        return album;
    }

    private static RhapsodyTrack track(String id) {
        JSONObject spec = find("tracks", id);
        JSONObject albumSpec = find("albums", spec.optString("album"));
        RhapsodyTrack track = new RhapsodyTrack();
        track.setId(spec.optString("id"));
        track.setName(spec.optString("name"));
        track.setAlbum(album(albumSpec.optString("id")));
        track.setArtist(artist(albumSpec.optString("artist")));
        track.setDuration(spec.optLong("seconds"));
        RhapsodyGenre genre = new RhapsodyGenre();
        genre.setId(albumSpec.optString("genre"));
        track.setGenre(genre);
        return track;
    }

    private static RhapsodyStation station(JSONObject spec) {
        RhapsodyStation station = new RhapsodyStation();
        station.setId(spec.optString("id"));
        station.setName(spec.optString("name"));
        station.setArtists(spec.optString("artists"));
        station.setType(spec.optString("type"));
        RhapsodyImage images = new RhapsodyImage();
        // Station images use the reserved .invalid domain, which never resolves, so none of the
        // three sizes loads, where the service returns real image addresses.
        images.setSmall("https://images.stand-in.invalid/napster/" + spec.optString("id") + "-s.jpg");
        images.setMedium("https://images.stand-in.invalid/napster/" + spec.optString("id") + "-m.jpg");
        images.setLarge("https://images.stand-in.invalid/napster/" + spec.optString("id") + "-l.jpg");
        station.setImages(images);
        return station;
    }

    private static RhapsodyGenre genre(JSONObject spec) {
        RhapsodyGenre genre = new RhapsodyGenre();
        genre.setId(spec.optString("id"));
        genre.setName(spec.optString("name"));
        List<RhapsodyGenre> subgenres = new ArrayList<>();
        JSONArray subs = spec.optJSONArray("subgenres");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            subgenres.add(genre(subs.optJSONObject(i)));
        }
        genre.setSubgenres(subgenres.toArray(new RhapsodyGenre[0]));
        return genre;
    }

    private static RhapsodyPosts posts(JSONObject spec) {
        RhapsodyPosts posts = new RhapsodyPosts();
        posts.setId(spec.optString("id"));
        posts.setName(spec.optString("name"));
        posts.setAuthor(spec.optString("author"));
        posts.setDate(spec.optLong("date"));
        posts.setType(spec.optString("type"));
        posts.setImage("https://images.stand-in.invalid/napster/" + spec.optString("id") + ".jpg");
        List<RhapsodyContent> content = new ArrayList<>();
        JSONArray items = spec.optJSONArray("content");
        for (int i = 0; i < items.length(); i++) {
            RhapsodyContent entry = new RhapsodyContent();
            entry.setMediaType(items.optJSONObject(i).optString("mediaType"));
            entry.setContent(items.optJSONObject(i).optString("content"));
            content.add(entry);
        }
        posts.setContent(content.toArray(new RhapsodyContent[0]));
        List<RhapsodyAlbum> albums = new ArrayList<>();
        for (String id : strings(spec.optJSONArray("albums"))) {
            albums.add(album(id));
        }
        posts.setAlbums(albums.toArray(new RhapsodyAlbum[0]));
        return posts;
    }

    private static RhapsodyPlaylist playlist(JSONObject spec) {
        RhapsodyPlaylist playlist = new RhapsodyPlaylist();
        playlist.setId(spec.optString("id"));
        playlist.setName(spec.optString("name"));
        return playlist;
    }

    private static RhapsodyTrackResultSet tracks(List<String> ids, int offset, int limit) {
        List<RhapsodyTrack> tracks = new ArrayList<>();
        for (String id : page(ids, offset, limit)) {
            tracks.add(track(id));
        }
        RhapsodyTrackResultSet set = new RhapsodyTrackResultSet();
        set.setTracks(tracks.toArray(new RhapsodyTrack[0]));
        set.setOffset(offset);
        return set;
    }

    private static RhapsodyAlbumResultSet albums(List<String> ids, int offset, int limit) {
        List<RhapsodyAlbum> albums = new ArrayList<>();
        for (String id : page(ids, offset, limit)) {
            albums.add(album(id));
        }
        RhapsodyAlbumResultSet set = new RhapsodyAlbumResultSet();
        set.setAlbums(albums.toArray(new RhapsodyAlbum[0]));
        set.setOffset(offset);
        return set;
    }

    private static RhapsodyArtistResultSet artists(List<String> ids, int offset, int limit) {
        List<RhapsodyArtist> artists = new ArrayList<>();
        for (String id : page(ids, offset, limit)) {
            artists.add(artist(id));
        }
        RhapsodyArtistResultSet set = new RhapsodyArtistResultSet();
        set.setArtists(artists.toArray(new RhapsodyArtist[0]));
        set.setOffset(offset);
        return set;
    }

    private static RhapsodyStationResultSet stations(List<JSONObject> specs, int offset, int limit) {
        List<RhapsodyStation> stations = new ArrayList<>();
        for (JSONObject spec : page(specs, offset, limit)) {
            stations.add(station(spec));
        }
        RhapsodyStationResultSet set = new RhapsodyStationResultSet();
        set.setStations(stations.toArray(new RhapsodyStation[0]));
        set.setOffset(offset);
        return set;
    }

    private static RhapsodyPostsResultSet postsSet(List<JSONObject> specs, int offset, int limit) {
        List<RhapsodyPosts> posts = new ArrayList<>();
        for (JSONObject spec : page(specs, offset, limit)) {
            posts.add(posts(spec));
        }
        RhapsodyPostsResultSet set = new RhapsodyPostsResultSet();
        set.setPostses(posts.toArray(new RhapsodyPosts[0]));
        set.setOffset(offset);
        return set;
    }

    /** The ids of the items of a list whose field equals the value (a null value lets all through). */
    private static List<String> ids(String name, String field, String value) {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : list(name)) {
            if (value == null || value.equalsIgnoreCase(item.optString(field))) {
                ids.add(item.optString("id"));
            }
        }
        return ids;
    }

    /** The tracks of the albums by the artist, or of the genre, in album order. */
    private static List<String> tracksOfAlbums(List<String> albumIds) {
        List<String> ids = new ArrayList<>();
        for (String albumId : albumIds) {
            ids.addAll(strings(find("albums", albumId).optJSONArray("tracks")));
        }
        return ids;
    }

    private static List<String> matching(String name, String query) {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : list(name)) {
            if (ServiceData.matches(item.optString("name"), query)) {
                ids.add(item.optString("id"));
            }
        }
        return ids;
    }

    private static boolean change(String list, String id, boolean add, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        List<String> ids = library().get(list);
        if (add) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
            return true;
        }
        return ids.remove(id);
    }

    @Implementation
    protected static int initNative(String appKey, String appSecret, String deviceName) {
        return 0;
    }

    @Implementation
    protected static boolean isUserLoggedInNative() {
        return signedIn;
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
    }

    @Implementation
    protected static void cleanupNative() {
        signedIn = false;
    }

    @Implementation
    protected static int loginNative(String userName, String password, RhapsodyException e) {
        if (unreachable) {
            e.setErrorEnum(RhapsodyErrorCode.COULDNOT_RESOLVE_HOST);
            return -1;
        }
        if (userName == null || password == null || userName.isEmpty() || password.isEmpty()) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RAHPSODY_NO_USER_NAME_OR_PASSWORD_PASSED_IN);
            return -1;
        }
        if (!getUsername().equalsIgnoreCase(userName)) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RAHPSODY_USER_DOES_NOT_EXIST);
            return -1;
        }
        if (!getPassword().equals(password)) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RAHPSODY_INCORRECT_PASSWORD);
            return -1;
        }
        signedIn = true;
        return 0;
    }

    @Implementation
    protected static RhapsodyUserDetials getUserDetailsNative(RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject account = account();
        RhapsodyUserDetials details = new RhapsodyUserDetials();
        details.setId(account.optString("id"));
        details.setEmail(account.optString("email"));
        details.setTierCode(account.optString("tierCode"));
        details.setState(isSubscribed() ? account.optString("activeState") : account.optString("state"));
        details.setCanStreamOnHomeDevice(account.optBoolean("canStreamOnHomeDevice"));
        details.setCanStreamOnMobile(account.optBoolean("canStreamOnMobile"));
        details.setSkipLimit(account.optInt("skipLimit"));
        details.setSkipLimitMinutes(account.optInt("skipLimitMinutes"));
        return details;
    }

    @Implementation
    protected static RhapsodyArtistResultSet getTopArtistsNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : artists(strings(data().optJSONObject("top").optJSONArray("artists")), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getTopTracksNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(strings(data().optJSONObject("top").optJSONArray("tracks")), offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getTopAlbumsNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(strings(data().optJSONObject("top").optJSONArray("albums")), offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getAlbumsNewReleasesNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(strings(data().optJSONArray("newReleases")), offset, limit);
    }

    @Implementation
    protected static RhapsodyGenreResultSet getGenresNative(int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<RhapsodyGenre> genres = new ArrayList<>();
        for (JSONObject spec : page(list("genres"), offset, limit)) {
            genres.add(genre(spec));
        }
        RhapsodyGenreResultSet set = new RhapsodyGenreResultSet();
        set.setGenres(genres.toArray(new RhapsodyGenre[0]));
        set.setOffset(offset);
        return set;
    }

    @Implementation
    protected static RhapsodyPostsResultSet getPostsesNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : postsSet(list("posts"), offset, limit);
    }

    @Implementation
    protected static RhapsodyPostsResultSet getArtistPostsesNative(String artistId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject spec : list("posts")) {
            if (spec.optString("artist").equalsIgnoreCase(artistId)) {
                posts.add(spec);
            }
        }
        return postsSet(posts, offset, limit);
    }

    @Implementation
    protected static RhapsodyPostsResultSet getGenrePostsesNative(String genreId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject spec : list("posts")) {
            if (spec.optString("genre").equalsIgnoreCase(genreId)) {
                posts.add(spec);
            }
        }
        return postsSet(posts, offset, limit);
    }

    @Implementation
    protected static RhapsodyPosts getPostsDetailsNative(String postId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = find("posts", postId);
        if (spec == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return null;
        }
        return posts(spec);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getArtistTopTracksNative(String artistId, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(tracksOfAlbums(ids("albums", "artist", artistId)), offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getArtistDiscographyNative(String artistId, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(ids("albums", "artist", artistId), offset, limit);
    }

    @Implementation
    protected static RhapsodySimilarArtist getSimilarArtistsNative(String artistId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = data().optJSONObject("similar").optJSONObject(artistId);
        RhapsodySimilarArtist similar = new RhapsodySimilarArtist();
        if (spec != null) {
            similar.setContemporaries(artists(strings(spec.optJSONArray("contemporaries")), 0, 0).getArtists());
            similar.setFollowers(artists(strings(spec.optJSONArray("followers")), 0, 0).getArtists());
            similar.setInfluencers(artists(strings(spec.optJSONArray("influencers")), 0, 0).getArtists());
            similar.setRelated(artists(strings(spec.optJSONArray("related")), 0, 0).getArtists());
        }
        return similar;
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getGenreAlbumsNewReleasesNative(String genreId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : strings(data().optJSONArray("newReleases"))) {
            if (find("albums", id).optString("genre").equalsIgnoreCase(genreId)) {
                ids.add(id);
            }
        }
        return albums(ids, offset, limit);
    }

    @Implementation
    protected static RhapsodyStationResultSet getGenreStationsNative(String genreId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<JSONObject> stations = new ArrayList<>();
        for (JSONObject spec : list("stations")) {
            if (spec.optString("genre").equalsIgnoreCase(genreId)) {
                stations.add(spec);
            }
        }
        return stations(stations, offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getGenreTopAlbumsNative(String genreId, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(ids("albums", "genre", genreId), offset, limit);
    }

    @Implementation
    protected static RhapsodyArtistResultSet getGenreTopArtistsNative(String genreId, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : artists(ids("artists", "genre", genreId), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getGenreTopTracksNative(String genreId, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(tracksOfAlbums(ids("albums", "genre", genreId)), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getTrackSearchResultsNative(String query, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(matching("tracks", query), offset, limit);
    }

    @Implementation
    protected static RhapsodyArtistResultSet getArtistSearchResultsNative(String query, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : artists(matching("artists", query), offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getAlbumSearchResultsNative(String query, int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(matching("albums", query), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getAlbumTracksNative(String albumId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject album = find("albums", albumId);
        if (album == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return null;
        }
        return tracks(strings(album.optJSONArray("tracks")), offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getUserLibraryAlbumsNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : albums(library().get("albums"), offset, limit);
    }

    @Implementation
    protected static RhapsodyArtistResultSet getUserLibraryArtistsNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : artists(library().get("artists"), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getUserLibraryTracksNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(library().get("tracks"), offset, limit);
    }

    @Implementation
    protected static RhapsodyTrackResultSet getFavoriteTracksNative(int offset, int limit, RhapsodyException e) {
        return refused(e) ? null : tracks(library().get("favorites"), offset, limit);
    }

    @Implementation
    protected static RhapsodyStationResultSet getUserLibraryStationsNative(int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<JSONObject> stations = new ArrayList<>();
        for (String id : library().get("stations")) {
            stations.add(find("stations", id));
        }
        return stations(stations, offset, limit);
    }

    @Implementation
    protected static RhapsodyPlaylistResultSet getUserLibraryPlaylistsNative(int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<RhapsodyPlaylist> list = new ArrayList<>();
        for (JSONObject spec : page(new ArrayList<>(playlists().values()), offset, limit)) {
            list.add(playlist(spec));
        }
        RhapsodyPlaylistResultSet set = new RhapsodyPlaylistResultSet();
        set.setPlaylists(list.toArray(new RhapsodyPlaylist[0]));
        set.setOffset(offset);
        return set;
    }

    @Implementation
    protected static RhapsodyTrackResultSet getPlaylistTracksNative(String playlistId, int offset, int limit, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<String> tracks = getPlaylistTracks(playlistId);
        if (tracks == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return null;
        }
        return tracks(tracks, offset, limit);
    }

    /** The album's tracks as they are in the library: those of its tracks the library holds. */
    @Implementation
    protected static RhapsodyTrackResultSet getTracksByAlbumInLibNative(int offset, int limit, String albumId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject album = find("albums", albumId);
        List<String> ids = new ArrayList<>();
        if (album != null) {
            for (String id : strings(album.optJSONArray("tracks"))) {
                if (library().get("albums").contains(album.optString("id")) || library().get("tracks").contains(id)) {
                    ids.add(id);
                }
            }
        }
        return tracks(ids, offset, limit);
    }

    @Implementation
    protected static RhapsodyAlbumResultSet getAlbumByArtistFromLibNative(int offset, int limit, String artistId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : library().get("albums")) {
            if (find("albums", id).optString("artist").equalsIgnoreCase(artistId)) {
                ids.add(id);
            }
        }
        return albums(ids, offset, limit);
    }

    @Implementation
    protected static boolean addTrackUserLibraryNative(String trackId, RhapsodyException e) {
        return change("tracks", trackId, true, e);
    }

    @Implementation
    protected static boolean removeTrackUserLibraryNative(String trackId, RhapsodyException e) {
        return change("tracks", trackId, false, e);
    }

    @Implementation
    protected static boolean addAlbumUserLibraryNative(String albumId, RhapsodyException e) {
        return change("albums", albumId, true, e);
    }

    @Implementation
    protected static boolean removeAlbumUserLibraryNative(String albumId, RhapsodyException e) {
        return change("albums", albumId, false, e);
    }

    @Implementation
    protected static boolean addStationUserLibraryNative(String stationId, RhapsodyException e) {
        return change("stations", stationId, true, e);
    }

    @Implementation
    protected static boolean removeStationUserLibraryNative(String stationId, RhapsodyException e) {
        return change("stations", stationId, false, e);
    }

    @Implementation
    protected static boolean addTrackFavoritesNative(String trackId, RhapsodyException e) {
        return change("favorites", trackId, true, e);
    }

    @Implementation
    protected static boolean removeTrackFavoritesNative(String trackId, RhapsodyException e) {
        return change("favorites", trackId, false, e);
    }

    @Implementation
    protected static RhapsodyPlaylist createPlaylistNative(String playlistName, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = new JSONObject();
        // New ids count up from 1 on the counter that playback sessions also use, so a playlist's
        // id depends on how many sessions were created before it; the service assigns ids of its
        // own.
        put(spec, "id", "mp.new" + (++counter));
        put(spec, "name", playlistName);
        put(spec, "tracks", new JSONArray());
        playlists().put(spec.optString("id"), spec);
        return playlist(spec);
    }

    @Implementation
    protected static boolean deletePlaylistNative(String playlistId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        return playlists().remove(playlistId) != null;
    }

    /** Renames the playlist given first to the name given second. */
    @Implementation
    protected static boolean renamePlaylistNative(String playlistId, String name, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        JSONObject playlist = playlists().get(playlistId);
        if (playlist == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return false;
        }
        put(playlist, "name", name);
        return true;
    }

    @Implementation
    protected static boolean addTrackPlaylistNative(String playlistId, String trackId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        JSONObject playlist = playlists().get(playlistId);
        if (playlist == null || find("tracks", trackId) == null) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RHAPSODY_ADD_TRACK_FAILED);
            return false;
        }
        playlist.optJSONArray("tracks").put(trackId);
        return true;
    }

    @Implementation
    protected static boolean addAlbumPlaylistNative(String albumId, String playlistId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        JSONObject playlist = playlists().get(playlistId);
        JSONObject album = find("albums", albumId);
        if (playlist == null || album == null) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RHAPSODY_ADD_ALBUM_FAILED);
            return false;
        }
        for (String id : strings(album.optJSONArray("tracks"))) {
            playlist.optJSONArray("tracks").put(id);
        }
        return true;
    }

    /** Removes the track at the index, when it is the track named. */
    @Implementation
    protected static boolean removeTrackPlaylistNative(int index, String playlistId, String trackId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        JSONObject playlist = playlists().get(playlistId);
        List<String> tracks = playlist == null ? null : strings(playlist.optJSONArray("tracks"));
        if (tracks == null || index < 0 || index >= tracks.size() || !tracks.get(index).equals(trackId)) {
            e.setErrorEnum(RhapsodyErrorCode.PLAYFI_RHAPSODY_REMOVE_TRACK_FAILED);
            return false;
        }
        tracks.remove(index);
        put(playlist, "tracks", new JSONArray(tracks));
        return true;
    }

    /** The playlist's tracks become the ids given, in that order. */
    @Implementation
    protected static boolean reorderTrackUserPlaylistNative(String playlistId, String[] tracksIds, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        JSONObject playlist = playlists().get(playlistId);
        if (playlist == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return false;
        }
        put(playlist, "tracks", new JSONArray(Arrays.asList(tracksIds)));
        return true;
    }

    @Implementation
    protected static RhapsodyStationPlayback getStationTracksNative(String stationId, int v, int s, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = find("stations", stationId);
        if (spec == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return null;
        }
        RhapsodyStationPlayback playback = new RhapsodyStationPlayback();
        playback.setId(spec.optString("id"));
        playback.setTunable(true);
        playback.setSkipLimit(account().optInt("skipLimit"));
        playback.setSkipLimitDuration(account().optInt("skipLimitMinutes"));
        playback.setmTracks(tracks(strings(spec.optJSONArray("tracks")), 0, 0).getTracks());
        return playback;
    }

    /** The SDK sends the track first and the station second. */
    @Implementation
    protected static boolean likeStationTrackNative(String trackId, String stationId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        // The thumb is only recorded for getThumbs, and no rating is sent to the service.
        thumbs.add("up " + trackId + " " + stationId);
        return true;
    }

    /** The SDK sends the track first and the station second. */
    @Implementation
    protected static boolean dislikeStationTrackNative(String trackId, String stationId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        thumbs.add("down " + trackId + " " + stationId);
        return true;
    }

    @Implementation
    protected static RhapsodyPlayback getPlaybackNative(String trackId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        if (!isSubscribed()) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_FORBIDDEN);
            return null;
        }
        if (find("tracks", trackId) == null) {
            e.setErrorEnum(RhapsodyErrorCode.RHAPSODY_NOT_FOUND);
            return null;
        }
        RhapsodyPlayback playback = new RhapsodyPlayback();
        // Every track is served from a path on the in-process AudioStreamServer with the same
        // format and bitrate, rather than from the service's own stream addresses.
        playback.setUrl(AudioStreamServer.url("/napster/" + trackId + ".aac"));
        playback.setFormat("AAC");
        playback.setBitrate(192);
        return playback;
    }

    @Implementation
    protected static RhapsodySession createPlaybackSessionNative(String userId, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        RhapsodySession session = new RhapsodySession();
        // The session id is made here from the user id and the shared counter, so it is never one
        // the service issued.
        session.setId("session-" + userId + "-" + (++counter));
        return session;
    }

    @Implementation
    protected static RhapsodySession validatePlaybackSessionNative(String sessionId, String trackId, String type, RhapsodyException e) {
        if (refused(e)) {
            return null;
        }
        RhapsodySession session = new RhapsodySession();
        // The session id is handed back without any check that it exists or fits the track, so
        // validation never fails once the user is signed in and the host is reachable, instead of
        // being checked with the service.
        session.setId(sessionId);
        return session;
    }

    @Implementation
    protected static boolean logPlayStartEventNative(String tierCode, String trackId, String date, String format, String bitrate,
                                                     String sourceId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        // The event is only added to the list read by getPlayEvents. Tier, date, format, bitrate
        // and source are not read, and nothing is reported to the service.
        events.add("start " + trackId);
        return true;
    }

    @Implementation
    protected static boolean logPlayStopEventNative(String tierCode, String duration, String trackId, String date, String format,
                                                    String bitrate, String sourceId, RhapsodyException e) {
        if (refused(e)) {
            return false;
        }
        events.add("stop " + trackId);
        return true;
    }
}
