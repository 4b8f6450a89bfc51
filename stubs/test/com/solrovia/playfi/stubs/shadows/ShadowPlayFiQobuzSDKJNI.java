/*
 * Replaces the JNI class's native methods under Robolectric with Java that builds the SDK model
 * objects from a JSON fixture, keeping the mutable account state (favourites, user playlists,
 * subscriptions, purchases, stream reports) in static fields shared by every call within a test.
 * The fixture and those collections are built together, lazily, on the first data() call;
 * loginNative reaches it through account(), so once the sign-in flag is set the collections exist
 * for the natives that read them directly. Each native other than login and logout first passes
 * checkSignedIn, and failures are reported by filling the caller's QobuzException with a code and
 * message and returning null or false. Playlist entries are addressed as "playlistId:position", so
 * the delete and reorder natives parse positions back out of those strings, and the positions
 * shift after each edit.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Credential;
import com.solrovia.playfi.sdk.qobuz.models.Device;
import com.solrovia.playfi.sdk.qobuz.models.Error;
import com.solrovia.playfi.sdk.qobuz.models.FileUrl;
import com.solrovia.playfi.sdk.qobuz.models.Genre;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Label;
import com.solrovia.playfi.sdk.qobuz.models.Owner;
import com.solrovia.playfi.sdk.qobuz.models.Parameters;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.RestrictionsCode;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserDetails;
import com.solrovia.playfi.sdk.qobuz.models.UserFavorites;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the native Qobuz library (libplayfiqobuz) behind
 * com.solrovia.playfi.sdk.qobuz.PlayFiQobuzSDKJNI, answering from stubs/data/qobuz.json: sign-in,
 * search and suggestions, album and artist pages, featured albums and playlists, the user's
 * playlists (create, edit, add, remove, reorder, subscribe), favourites, purchases, stream URLs (on
 * the loopback AudioStreamServer) and stream reports. The app id is not judged. The account has no subscription, so streams are
 * 30-second samples with the restriction "UserUncredentialed", unless a test calls
 * {@link #setSubscription(String)}.
 * <p>
 * The app hands every page as (offset, limit), in the slots the JNI class names (limit, offset);
 * the favourites take (type, offset, limit), the purchases (scope, offset, limit, ...), playlist
 * creation (name, trackIds, albumId, description, ...) and playlist edits (playlistId, name, tags,
 * description, ...), as their callers pass them.
 */
@Implements(className = "com.solrovia.playfi.sdk.qobuz.PlayFiQobuzSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiQobuzSDKJNI {

    private static JSONObject data;
    private static boolean signedIn;
    private static String subscription;
    private static Map<Integer, Set<String>> favorites;
    private static List<Map<String, Object>> userPlaylists;
    private static Set<String> subscribed;
    private static Set<String> purchasedAlbums;
    private static Set<String> purchasedTracks;
    private static List<String> reports;
    private static int nextPlaylist;

    /** A test's own account may have a subscription ("studio" in the data), or a lapsed one ("lapsed": no credential). */
    public static void setSubscription(String name) {
        subscription = name;
    }

    /** "start:trackId" or "end:trackId:seconds" per stream report received. */
    public static List<String> getReports() {
        return reports != null ? new ArrayList<>(reports) : new ArrayList<String>();
    }

    public static String getUsername() {
        return account().optString("username");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        subscription = null;
        favorites = null;
        userPlaylists = null;
        subscribed = null;
        reports = null;
        nextPlaylist = 0;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("qobuz");
            JSONObject favs = data.optJSONObject("favorites");
            favorites = new LinkedHashMap<>();
            favorites.put(0, strings(favs.optJSONArray("tracks")));
            favorites.put(1, strings(favs.optJSONArray("albums")));
            favorites.put(2, strings(favs.optJSONArray("artists")));
            userPlaylists = new ArrayList<>();
            JSONArray mine = data.optJSONArray("userPlaylists");
            for (int i = 0; i < mine.length(); i++) {
                JSONObject spec = mine.optJSONObject(i);
                Map<String, Object> playlist = new LinkedHashMap<>();
                playlist.put("id", spec.optString("id"));
                playlist.put("name", spec.optString("name"));
                playlist.put("description", spec.optString("description"));
                playlist.put("public", spec.optBoolean("public"));
                playlist.put("collaborative", false);
                playlist.put("tracks", new ArrayList<>(strings(spec.optJSONArray("tracks"))));
                userPlaylists.add(playlist);
            }
            subscribed = strings(data.optJSONArray("subscribedPlaylists"));
            purchasedAlbums = strings(data.optJSONObject("purchases").optJSONArray("albums"));
            purchasedTracks = strings(data.optJSONObject("purchases").optJSONArray("tracks"));
            reports = Collections.synchronizedList(new ArrayList<String>());
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static JSONObject credential() {
        return data().optJSONObject("subscriptions").optJSONObject(subscription != null ? subscription : "none");
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> values = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    private static void fail(QobuzException exception, int code, String message) {
        Error error = new Error();
        error.setCode(code);
        error.setMessage(message);
        exception.setError(error);
        exception.setErrorEnum(QobuzError.fromCode(code));
    }

    private static boolean checkSignedIn(QobuzException exception) {
        if (!signedIn) {
            fail(exception, 401, "User authentication is required.");
        }
        return signedIn;
    }

    private static JSONObject find(String list, String id) {
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(from + (limit > 0 ? limit : all.size()), all.size()));
    }

    private static Image image(String kind, String id) {
        Image image = new Image();
        String base = "https://static.stand-in.invalid/qobuz/" + kind + "/" + id;
        image.setSmall(base + "_230.jpg");
        image.setMedium(base + "_300.jpg");
        image.setLarge(base + "_600.jpg");
        return image;
    }

    private static Artist artist(String id) {
        JSONObject spec = find("artists", id);
        Artist artist = new Artist();
        artist.setID(id);
        artist.setName(spec.optString("name"));
        artist.setImage(image("artists", id));
        artist.setPicture(image("artists", id).getLarge());
        int count = 0;
        JSONArray albums = data().optJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.optJSONObject(i).optString("artist").equals(id)) {
                count++;
            }
        }
        artist.setAlbumsCount(count);
        return artist;
    }

    private static void fillAlbum(Album album, JSONObject spec) {
        album.setID(spec.optString("id"));
        album.setQobuzID(spec.optLong("qobuzId"));
        album.setTitle(spec.optString("title"));
        album.setArtist(artist(spec.optString("artist")));
        Label label = new Label();
        label.setName(spec.optString("label"));
        album.setLabel(label);
        Genre genre = new Genre();
        genre.setName(spec.optString("genre"));
        album.setGenre(genre);
        album.setImage(image("albums", spec.optString("id")));
        album.setHires(spec.optBoolean("hires"));
        album.setMaxBitDepth(spec.optBoolean("hires") ? 24 : 16);
        album.setMaxSamplingRate(spec.optBoolean("hires") ? 96.0 : 44.1);
        album.setTrackCount(spec.optJSONArray("tracks").length());
        album.setStreamable(true);
        album.setDisplayable(true);
        album.setPurchasable(true);
        int duration = 0;
        for (String id : strings(spec.optJSONArray("tracks"))) {
            duration += find("tracks", id).optInt("duration");
        }
        album.setDuration(duration);
    }

    private static Album album(String id) {
        Album album = new Album();
        fillAlbum(album, find("albums", id));
        return album;
    }

    private static Track track(String id) {
        JSONObject spec = find("tracks", id);
        Track track = new Track();
        track.setID(spec.optLong("id"));
        track.setTitle(spec.optString("title"));
        track.setDuration(spec.optInt("duration"));
        track.setTrackNumber(spec.optInt("trackNumber"));
        track.setMediaNumber(1);
        Album album = album(spec.optString("album"));
        track.setAlbum(album);
        track.setPerformer(album.getArtist());
        track.setStreamable(true);
        track.setDisplayable(true);
        track.setPreviewable(true);
        track.setSampleable(true);
        track.setHires(album.isHires());
        track.setMaximumBitDepth(album.getMaxBitDepth());
        track.setMaximumSamplingRate(album.getMaxSamplingRate());
        if (purchasedTracks.contains(id) || purchasedAlbums.contains(spec.optString("album"))) {
            track.setPurchasedAt(1700000000L);
        }
        return track;
    }

    private static TrackDataSet tracks(List<String> ids, int offset, int limit) {
        List<Track> all = new ArrayList<>();
        for (String id : ids) {
            all.add(track(id));
        }
        TrackDataSet set = new TrackDataSet();
        set.setItems(page(all, offset, limit).toArray(new Track[0]));
        set.setTotal(all.size());
        set.setOffset(offset);
        set.setLimit(limit);
        return set;
    }

    private static AlbumDataSet albums(List<String> ids, int offset, int limit) {
        List<Album> all = new ArrayList<>();
        for (String id : ids) {
            all.add(album(id));
        }
        AlbumDataSet set = new AlbumDataSet();
        set.setItems(page(all, offset, limit).toArray(new Album[0]));
        set.setTotal(all.size());
        set.setOffset(offset);
        set.setLimit(limit);
        return set;
    }

    private static ArtistDataSet artists(List<String> ids, int offset, int limit) {
        List<Artist> all = new ArrayList<>();
        for (String id : ids) {
            all.add(artist(id));
        }
        ArtistDataSet set = new ArtistDataSet();
        set.setItems(page(all, offset, limit).toArray(new Artist[0]));
        set.setTotal(all.size());
        set.setOffset(offset);
        set.setLimit(limit);
        return set;
    }

    private static Map<String, Object> userPlaylist(String id) {
        data();
        for (Map<String, Object> playlist : userPlaylists) {
            if (playlist.get("id").equals(id)) {
                return playlist;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Playlist playlist(String id, boolean withTracks, int offset, int limit) {
        Playlist playlist = new Playlist();
        List<String> trackIds;
        Map<String, Object> mine = userPlaylist(id);
        Owner owner = new Owner();
        if (mine != null) {
            playlist.setName((String) mine.get("name"));
            playlist.setDescription((String) mine.get("description"));
            playlist.setPublic((Boolean) mine.get("public"));
            playlist.setCollaborative((Boolean) mine.get("collaborative"));
            owner.setID(String.valueOf(account().optLong("userId")));
            owner.setName(account().optString("displayName"));
            // A copy: the app may add to the playlist while this is read.
            trackIds = new ArrayList<>((List<String>) mine.get("tracks"));
        } else {
            JSONObject spec = find("playlists", id);
            if (spec == null) {
                return null;
            }
            playlist.setName(spec.optString("name"));
            playlist.setDescription(spec.optString("description"));
            playlist.setPublic(spec.optBoolean("public"));
            owner.setID(spec.optString("owner"));
            owner.setName(spec.optString("owner"));
            trackIds = new ArrayList<>(strings(spec.optJSONArray("tracks")));
        }
        playlist.setID(id);
        playlist.setOwner(owner);
        playlist.setImage(image("playlists", id));
        playlist.setTracksCount(trackIds.size());
        int duration = 0;
        for (String trackId : trackIds) {
            duration += find("tracks", trackId).optInt("duration");
        }
        playlist.setDuration(duration);
        if (withTracks) {
            TrackDataSet tracks = tracks(trackIds, offset, limit);
            // Entries of a playlist carry their id in the playlist: "<playlist>:<position>".
            for (int i = 0; i < tracks.getItems().length; i++) {
                tracks.getItems()[i].setPlaylistTrackID(id + ":" + (offset + i));
                tracks.getItems()[i].setPosition(offset + i);
            }
            playlist.setTrackDataSet(tracks);
        }
        return playlist;
    }

    private static PlaylistDataSet playlists(List<String> ids, int offset, int limit) {
        List<Playlist> all = new ArrayList<>();
        for (String id : ids) {
            all.add(playlist(id, false, 0, 0));
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setItems(page(all, offset, limit).toArray(new Playlist[0]));
        set.setTotal(all.size());
        set.setOffset(offset);
        set.setLimit(limit);
        return set;
    }

    private static List<String> matching(String list, String field, String query) {
        List<String> ids = new ArrayList<>();
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (ServiceData.matches(items.optJSONObject(i).optString(field), query)) {
                ids.add(items.optJSONObject(i).optString("id"));
            }
        }
        return ids;
    }

    private static List<String> featured(String list, int type) {
        List<String> ids = new ArrayList<>();
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (strings(items.optJSONObject(i).optJSONArray("featured")).contains(String.valueOf(type))) {
                ids.add(items.optJSONObject(i).optString("id"));
            }
        }
        return ids;
    }

    // region natives

    @Implementation
    protected static UserLogin loginNative(String username, String password, String appId, QobuzException exception) {
        if (!account().optString("username").equalsIgnoreCase(username) || !account().optString("password").equals(password)) {
            fail(exception, 401, "Invalid username/email and password combination.");
            return null;
        }
        signedIn = true;
        JSONObject offer = credential();
        Parameters parameters = new Parameters();
        parameters.setLossyStreaming(true);
        parameters.setLosslessStreaming(offer.optBoolean("lossless"));
        parameters.setHiresStreaming(offer.optBoolean("hires"));
        parameters.setHiresPurchasesStreaming(offer.optBoolean("hires"));
        Credential credential = new Credential();
        credential.setID(offer.optString("id"));
        credential.setLabel(offer.optString("label"));
        credential.setParameters(parameters);
        Device device = new Device();
        device.setID(account().optString("deviceId"));
        UserDetails user = new UserDetails();
        user.setID(account().optLong("userId"));
        user.setLogin(account().optString("username"));
        user.setEmail(account().optString("username"));
        user.setDisplayName(account().optString("displayName"));
        user.setCountryCode(account().optString("countryCode"));
        user.setCredential(credential);
        user.setDevice(device);
        UserLogin login = new UserLogin();
        login.setUserDetails(user);
        login.setUserAuthToken(account().optString("userAuthToken"));
        return login;
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
    }

    @Implementation
    protected static SearchDataSet searchNative(String query, int type, int offset, int limit, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        SearchDataSet result = new SearchDataSet();
        result.setQuery(query);
        if (type == 0 || type == 4) {
            result.setTrackDataSet(tracks(matching("tracks", "title", query), offset, limit));
        }
        if (type == 1 || type == 4) {
            result.setAlbumDataSet(albums(matching("albums", "title", query), offset, limit));
        }
        if (type == 2 || type == 4) {
            result.setArtistDataSet(artists(matching("artists", "name", query), offset, limit));
        }
        if (type == 3 || type == 4) {
            result.setPlaylistDataSet(playlists(matching("playlists", "name", query), offset, limit));
        }
        return result;
    }

    @Implementation
    protected static AutoCompleteDataSet autoCompleteNative(String term, int offset, int limit, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<AutoComplete> all = new ArrayList<>();
        String[][] sources = {{"artists", "name", "artist"}, {"albums", "title", "album"}, {"tracks", "title", "track"}};
        for (String[] source : sources) {
            for (String id : matching(source[0], source[1], term)) {
                AutoComplete item = new AutoComplete();
                item.setID(id);
                item.setLabel(find(source[0], id).optString(source[1]));
                item.setType(source[2]);
                all.add(item);
            }
        }
        AutoCompleteDataSet set = new AutoCompleteDataSet();
        set.setAutocomplete(page(all, offset, limit).toArray(new AutoComplete[0]));
        set.setTotal(all.size());
        return set;
    }

    @Implementation
    protected static AlbumDetails getAlbumDetailsNative(String albumId, int offset, int limit, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject spec = find("albums", albumId);
        if (spec == null) {
            fail(exception, 404, "Album not found");
            return null;
        }
        AlbumDetails details = new AlbumDetails();
        fillAlbum(details, spec);
        details.setDescription("The stand-in's album " + spec.optString("title") + ".");
        details.setTrackDataSet(tracks(new ArrayList<>(strings(spec.optJSONArray("tracks"))), offset, limit));
        return details;
    }

    @Implementation
    protected static ArtistDetails getArtistDetailsNative(String artistId, int offset, int limit, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject spec = find("artists", artistId);
        if (spec == null) {
            fail(exception, 404, "Artist not found");
            return null;
        }
        Artist artist = artist(artistId);
        ArtistDetails details = new ArtistDetails();
        details.setID(artistId);
        details.setName(artist.getName());
        details.setImage(artist.getImage());
        details.setPicture(artist.getPicture());
        details.setAlbumsCount(artist.getAlbumsCount());
        details.setBiography(spec.optString("biography"));
        List<String> albums = new ArrayList<>();
        JSONArray all = data().optJSONArray("albums");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("artist").equals(artistId)) {
                albums.add(all.optJSONObject(i).optString("id"));
            }
        }
        details.setAlbumDataSet(albums(albums, offset, limit));
        return details;
    }

    /**
     * Without a subscription (or for a format above it), Qobuz answers a 30-second sample and the
     * restrictions that applied.
     */
    @Implementation
    protected static FileUrl getFileUrlNative(String trackId, int formatId, int intent, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject spec = find("tracks", trackId);
        if (spec == null) {
            fail(exception, 404, "Track not found");
            return null;
        }
        JSONObject offer = credential();
        Track track = track(trackId);
        FileUrl fileUrl = new FileUrl();
        fileUrl.setTrackId(trackId);
        List<RestrictionsCode> restrictions = new ArrayList<>();
        int served = formatId;
        if (!offer.optBoolean("lossless")) {
            RestrictionsCode code = new RestrictionsCode();
            code.setCode("UserUncredentialed");
            restrictions.add(code);
            served = 5;
            fileUrl.setSample(true);
            fileUrl.setDuration(30);
        } else {
            if (formatId > 6 && (!offer.optBoolean("hires") || !track.isHires())) {
                RestrictionsCode code = new RestrictionsCode();
                code.setCode("FormatRestrictedByFormatAvailability");
                restrictions.add(code);
                served = 6;
            }
            fileUrl.setDuration(spec.optInt("duration"));
        }
        fileUrl.setFormatId(served);
        fileUrl.setMimeType(served == 5 ? "audio/mpeg" : "audio/flac");
        fileUrl.setBitDepth(served == 5 ? 16 : served == 6 ? 16 : 24);
        fileUrl.setSamplingRate(served == 5 || served == 6 ? 44.1 : served == 7 ? 96.0 : 192.0);
        fileUrl.setUrl(AudioStreamServer.url("/qobuz/" + trackId + (fileUrl.isSample() ? "-sample" : "") + "." + (served == 5 ? "mp3" : "flac")));
        if (!restrictions.isEmpty()) {
            fileUrl.setRestrictionsCode(restrictions.toArray(new RestrictionsCode[0]));
        }
        return fileUrl;
    }

    @Implementation
    protected static boolean createFavoritesNative(String id, int type, QobuzException exception) {
        return checkSignedIn(exception) && favorites.containsKey(type) && favorites.get(type).add(id) | true;
    }

    @Implementation
    protected static boolean deleteFavoritesNative(String id, int type, QobuzException exception) {
        return checkSignedIn(exception) && favorites.containsKey(type) && favorites.get(type).remove(id);
    }

    @Implementation
    protected static boolean isFavoriteNative(String id, int type, QobuzException exception) {
        return checkSignedIn(exception) && favorites.containsKey(type) && favorites.get(type).contains(id);
    }

    @Implementation
    protected static UserFavorites getUserFavoritesNative(int type, int offset, int limit, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        UserFavorites result = new UserFavorites();
        if (type == 0 || type == 4) {
            result.setTrackDataSet(tracks(new ArrayList<>(favorites.get(0)), offset, limit));
        }
        if (type == 1 || type == 4) {
            result.setAlbumDataSet(albums(new ArrayList<>(favorites.get(1)), offset, limit));
        }
        if (type == 2 || type == 4) {
            result.setArtistDataSet(artists(new ArrayList<>(favorites.get(2)), offset, limit));
        }
        return result;
    }

    @Implementation
    protected static UserPurchases getUserPurchasesNative(int scope, int offset, int limit, String type, String extra,
                                                          boolean withStreaming, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        UserPurchases purchases = new UserPurchases();
        if (scope == 0 || scope == 2) {
            purchases.setAlbumDataSet(albums(new ArrayList<>(purchasedAlbums), offset, limit));
        }
        if (scope == 1 || scope == 2) {
            purchases.setTrackDataSet(tracks(new ArrayList<>(purchasedTracks), offset, limit));
        }
        return purchases;
    }

    @Implementation
    protected static UserPlaylists getUserPlaylistsNative(int offset, int limit, int order, String extra, String type,
                                                          QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> playlist : userPlaylists) {
            ids.add((String) playlist.get("id"));
        }
        ids.addAll(subscribed);
        PlaylistDataSet set = playlists(ids, 0, 0);
        List<Playlist> sorted = new ArrayList<>(Arrays.asList(set.getItems()));
        Collections.sort(sorted, (first, second) -> order == 0 ? first.getName().compareToIgnoreCase(second.getName())
                : second.getName().compareToIgnoreCase(first.getName()));
        set.setItems(page(sorted, offset, limit).toArray(new Playlist[0]));
        set.setOffset(offset);
        set.setLimit(limit);
        UserPlaylists result = new UserPlaylists();
        result.setPlaylistDataSet(set);
        return result;
    }

    @Implementation
    protected static Playlist getPlaylistDetailsNative(String playlistId, int offset, int limit, int extra, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        Playlist playlist = playlist(playlistId, extra == 0 || extra == 2, offset, limit);
        if (playlist == null) {
            fail(exception, 404, "Playlist not found");
        }
        return playlist;
    }

    private static Map<String, Object> editable(String playlistId, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        Map<String, Object> playlist = userPlaylist(playlistId);
        if (playlist == null) {
            fail(exception, find("playlists", playlistId) != null ? 403 : 404, "Playlist not editable");
        }
        return playlist;
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected static Playlist deleteTracksFromPlaylistNative(String playlistId, String playlistTrackIds, QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        if (playlist == null) {
            return null;
        }
        List<String> tracks = (List<String>) playlist.get("tracks");
        List<Integer> positions = new ArrayList<>();
        for (String entry : playlistTrackIds.split(",")) {
            if (entry.contains(":")) {
                positions.add(Integer.parseInt(entry.substring(entry.indexOf(':') + 1).trim()));
            }
        }
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            if (position < tracks.size()) {
                tracks.remove(position);
            }
        }
        return playlist(playlistId, true, 0, 0);
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected static Playlist addTracksToPlaylistNative(String playlistId, String trackIds, QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        if (playlist == null) {
            return null;
        }
        for (String id : trackIds.split(",")) {
            if (find("tracks", id.trim()) != null) {
                ((List<String>) playlist.get("tracks")).add(id.trim());
            }
        }
        return playlist(playlistId, true, 0, 0);
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected static Playlist addAlbumToPlaylistNative(String playlistId, String albumId, QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        if (playlist == null) {
            return null;
        }
        JSONObject album = find("albums", albumId);
        if (album != null) {
            ((List<String>) playlist.get("tracks")).addAll(strings(album.optJSONArray("tracks")));
        }
        return playlist(playlistId, true, 0, 0);
    }

    @Implementation
    protected static boolean deletePlaylistNative(String playlistId, QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        return playlist != null && userPlaylists.remove(playlist);
    }

    @Implementation
    protected static Playlist createPlaylistNative(String name, String trackIds, String albumId, String description,
                                                   boolean isPublic, boolean isCollaborative, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        if (name == null || name.trim().isEmpty()) {
            fail(exception, 400, "Invalid argument: name");
            return null;
        }
        Map<String, Object> playlist = new LinkedHashMap<>();
        String id = String.valueOf(2100 + (++nextPlaylist)); // numeric, as the app parses playlist ids
        playlist.put("id", id);
        playlist.put("name", name);
        playlist.put("description", description != null ? description : "");
        playlist.put("public", isPublic);
        playlist.put("collaborative", isCollaborative);
        playlist.put("tracks", new ArrayList<String>());
        userPlaylists.add(playlist);
        if (trackIds != null && !trackIds.isEmpty()) {
            addTracksToPlaylistNative(id, trackIds, exception);
        }
        if (albumId != null && !albumId.isEmpty()) {
            addAlbumToPlaylistNative(id, albumId, exception);
        }
        return playlist(id, true, 0, 0);
    }

    @Implementation
    protected static Playlist updatePlaylistNative(String playlistId, String name, String tags, String description,
                                                   boolean isPublic, boolean isCollaborative, QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        if (playlist == null) {
            return null;
        }
        if (name != null) {
            playlist.put("name", name);
        }
        if (description != null) {
            playlist.put("description", description);
        }
        playlist.put("public", isPublic);
        playlist.put("collaborative", isCollaborative);
        return playlist(playlistId, false, 0, 0);
    }

    @Implementation
    protected static AlbumDataSet getFeaturedAlbumCollectionDataSetNative(int type, int offset, int limit, String genreId,
                                                                          QobuzException exception) {
        return checkSignedIn(exception) ? albums(featured("albums", type), offset, limit) : null;
    }

    @Implementation
    protected static PlaylistDataSet getFeaturedPlaylistDataSetNative(int type, int offset, int limit, String genreId,
                                                                      QobuzException exception) {
        return checkSignedIn(exception) ? playlists(featured("playlists", type), offset, limit) : null;
    }

    @Implementation
    protected static boolean subscribePlaylistNative(String playlistId, QobuzException exception) {
        return checkSignedIn(exception) && find("playlists", playlistId) != null && subscribed.add(playlistId) | true;
    }

    @Implementation
    protected static boolean unsubscribePlaylistNative(String playlistId, QobuzException exception) {
        return checkSignedIn(exception) && subscribed.remove(playlistId);
    }

    @Implementation
    protected static boolean isSubscribedToPlaylistNative(String playlistId, QobuzException exception) {
        return checkSignedIn(exception) && subscribed.contains(playlistId);
    }

    /**
     * Moves the given playlist entries before the entry at insertBefore.
     */
    @SuppressWarnings("unchecked")
    @Implementation
    protected static Playlist updateTracksPositionInPlaylistNative(String playlistId, String playlistTrackIds, String insertBefore,
                                                                   QobuzException exception) {
        Map<String, Object> playlist = editable(playlistId, exception);
        if (playlist == null) {
            return null;
        }
        List<String> tracks = (List<String>) playlist.get("tracks");
        List<String> moved = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (String entry : playlistTrackIds.split(",")) {
            if (entry.contains(":")) {
                int position = Integer.parseInt(entry.substring(entry.indexOf(':') + 1).trim());
                if (position < tracks.size()) {
                    positions.add(position);
                    moved.add(tracks.get(position));
                }
            }
        }
        int before = Integer.parseInt(insertBefore.trim());
        int target = before;
        Collections.sort(positions, Collections.reverseOrder());
        for (int position : positions) {
            tracks.remove(position);
            if (position < before) {
                target--;
            }
        }
        tracks.addAll(Math.max(0, Math.min(target, tracks.size())), moved);
        return playlist(playlistId, true, 0, 0);
    }

    @Implementation
    protected static boolean reportStreamingStartNative(String trackId, String date, boolean sample, boolean purchase, int formatId,
                                                        int intent, boolean online, boolean local, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        reports.add("start:" + trackId);
        return true;
    }

    @Implementation
    protected static boolean reportStreamingEndNative(String trackId, int duration, String date, boolean sample, boolean purchase,
                                                      int formatId, int intent, boolean online, boolean local, QobuzException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        reports.add("end:" + trackId + ":" + duration);
        return true;
    }

    // endregion
}
