package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.AudioQuality;
import com.solrovia.playfi.sdk.tidal.Contributor;
import com.solrovia.playfi.sdk.tidal.ContributorResultSet;
import com.solrovia.playfi.sdk.tidal.Error;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.Playback;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.SearchAutoCompleteResultSet;
import com.solrovia.playfi.sdk.tidal.Session;
import com.solrovia.playfi.sdk.tidal.Subscriptions;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;
import com.solrovia.playfi.stubs.services.TidalAuthServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the native TIDAL library (libplayfitidal) behind
 * com.solrovia.playfi.sdk.tidal.PlayFiTidalSDKJNI, answering from stubs/data/tidal.json: sign-in
 * with the account's user name and password or with a code that the authorization page
 * ({@link TidalAuthServer}) handed out, renewal with the refresh token, the session and the
 * subscription, search and predictions, the explore pages (genres, moods, featured, rising,
 * discovery) by category and path, albums, artists, track radio and credits, favourites, the
 * user's playlists (create, rename, delete, add, remove and move tracks, each edit checked
 * against the playlist's eTag) and stream URLs on {@link AudioStreamServer}. The account's
 * subscription is not valid, so stream requests are refused with sub-status 5002 unless a test
 * calls {@link #setSubscription(String) setSubscription("hifi")}. The client credentials passed
 * to init are not judged. Offsets and limits arrive as the wrappers send them: offset first.
 */
@Implements(className = "com.solrovia.playfi.sdk.tidal.PlayFiTidalSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiTidalSDKJNI {

    private static JSONObject data;
    private static String subscription;
    private static boolean signedIn;
    private static int tokens;
    private static Set<Integer> favoriteTracks;
    private static Set<Long> favoriteAlbums;
    private static Set<Long> favoriteArtists;
    private static Set<String> favoritePlaylists;
    private static List<JSONObject> userPlaylists;
    private static List<String> streamRequests;

    public static void setSubscription(String name) {
        subscription = name;
    }

    public static String getUsername() {
        return account().optString("username");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    /** "trackId:QUALITY" per stream URL handed out. */
    public static List<String> getStreamRequests() {
        return streamRequests != null ? new ArrayList<>(streamRequests) : new ArrayList<String>();
    }

    @Resetter
    public static void reset() {
        data = null;
        subscription = null;
        signedIn = false;
        tokens = 0;
        favoriteTracks = null;
        favoriteAlbums = null;
        favoriteArtists = null;
        favoritePlaylists = null;
        userPlaylists = null;
        streamRequests = null;
    }

    // region data

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("tidal");
            JSONObject favorites = data.optJSONObject("favorites");
            favoriteTracks = new LinkedHashSet<>();
            favoriteAlbums = new LinkedHashSet<>();
            favoriteArtists = new LinkedHashSet<>();
            favoritePlaylists = new LinkedHashSet<>();
            for (int i = 0; i < favorites.optJSONArray("tracks").length(); i++) {
                favoriteTracks.add(favorites.optJSONArray("tracks").optInt(i));
            }
            for (int i = 0; i < favorites.optJSONArray("albums").length(); i++) {
                favoriteAlbums.add(favorites.optJSONArray("albums").optLong(i));
            }
            for (int i = 0; i < favorites.optJSONArray("artists").length(); i++) {
                favoriteArtists.add(favorites.optJSONArray("artists").optLong(i));
            }
            for (int i = 0; i < favorites.optJSONArray("playlists").length(); i++) {
                favoritePlaylists.add(favorites.optJSONArray("playlists").optString(i));
            }
            userPlaylists = new ArrayList<>();
            JSONArray own = data.optJSONArray("userPlaylists");
            for (int i = 0; i < own.length(); i++) {
                JSONObject copy = json(own.optJSONObject(i).toString());
                put(copy, "version", 1);
                userPlaylists.add(copy);
            }
            streamRequests = new ArrayList<>();
        }
        return data;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> list(JSONArray array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.opt(i));
        }
        return items;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static JSONObject subscription() {
        String name = subscription != null ? subscription : account().optString("subscription");
        return data().optJSONObject("subscriptions").optJSONObject(name);
    }

    private static void fail(TidalException exception, int status, int subStatus, String message) {
        Error error = new Error();
        error.setStatus(status);
        error.setSubStatus(subStatus);
        error.setUserMessage(message);
        exception.setError(error);
        exception.setErrorEnum(subStatus);
    }

    private static boolean checkSignedIn(TidalException exception) {
        data();
        if (!signedIn) {
            exception.setErrorEnum(TidalErrorCode.PLAYFI_TIDAL_NOT_LOGGEDIN);
        }
        return signedIn;
    }

    private static JSONObject find(String list, String key, Object value) {
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(value).equals(items.optJSONObject(i).optString(key))) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findPlaylist(String uuid) {
        for (JSONObject playlist : userPlaylists) {
            if (playlist.optString("uuid").equals(uuid)) {
                return playlist;
            }
        }
        return find("playlists", "uuid", uuid);
    }

    private static Artist artist(long id) {
        JSONObject spec = find("artists", "id", id);
        Artist artist = new Artist();
        artist.setId(id);
        if (spec != null) {
            artist.setName(spec.optString("name"));
            artist.setPicture(spec.optString("picture"));
        }
        return artist;
    }

    private static Album album(JSONObject spec) {
        Album album = new Album();
        album.setId(spec.optLong("id"));
        album.setTitle(spec.optString("title"));
        album.setCover(spec.optString("cover"));
        album.setType(spec.optString("type"));
        album.setReleaseDate(spec.optString("releaseDate"));
        album.setNumberOfTracks(spec.optJSONArray("tracks").length());
        album.setAllowStreaming(true);
        album.setStreamReady(true);
        Artist artist = artist(spec.optLong("artist"));
        album.setArtist(artist);
        album.setArtists(new Artist[]{artist});
        return album;
    }

    private static Track track(int id) {
        JSONObject spec = find("tracks", "id", id);
        if (spec == null) {
            return null;
        }
        Album album = album(find("albums", "id", spec.optLong("album")));
        Track track = new Track();
        track.setId(id);
        track.setTitle(spec.optString("title"));
        track.setDuration(spec.optLong("duration"));
        track.setTrackNumber(spec.optInt("trackNumber"));
        track.setAlbum(album);
        track.setArtist(album.getArtist());
        track.setArtists(album.getArtists());
        track.setAllowStreaming(true);
        track.setStreamReady(true);
        return track;
    }

    private static Playlist playlist(JSONObject spec) {
        Playlist playlist = new Playlist();
        playlist.setId(spec.optInt("id"));
        playlist.setUuid(spec.optString("uuid"));
        playlist.setTitle(spec.optString("title"));
        playlist.setDescription(spec.optString("description"));
        playlist.setCreator(spec.optString("creator"));
        playlist.setImage(spec.optString("image", null));
        JSONArray tracks = spec.optJSONArray("tracks");
        long duration = 0;
        for (int i = 0; i < tracks.length(); i++) {
            duration += find("tracks", "id", tracks.optInt(i)).optLong("duration");
        }
        playlist.setDuration(duration);
        playlist.setNumberOfTracks(tracks.length());
        playlist.setETag(etag(spec));
        return playlist;
    }

    private static String etag(JSONObject playlist) {
        return "\"" + playlist.optInt("version", 1) + "\"";
    }

    private static int parse(String number) {
        try {
            return Math.max(0, Integer.parseInt(number));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page [offset, offset + limit) of the items; a limit of 0 or less means all. */
    private static <T> List<T> page(List<T> items, String offset, String limit) {
        int from = Math.min(parse(offset), items.size());
        int count = parse(limit);
        int to = count > 0 ? Math.min(items.size(), from + count) : items.size();
        return new ArrayList<>(items.subList(from, to));
    }

    private static TrackResultSetBuilder tracks(JSONArray ids) {
        List<Track> found = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Track track = track(ids.optInt(i));
            if (track != null) {
                found.add(track);
            }
        }
        return new TrackResultSetBuilder(found);
    }

    private static final class TrackResultSetBuilder {
        final List<Track> tracks;

        TrackResultSetBuilder(List<Track> tracks) {
            this.tracks = tracks;
        }

        com.solrovia.playfi.sdk.tidal.TrackResultSet page(String offset, String limit) {
            List<Track> items = ShadowPlayFiTidalSDKJNI.page(tracks, offset, limit);
            com.solrovia.playfi.sdk.tidal.TrackResultSet set = new com.solrovia.playfi.sdk.tidal.TrackResultSet();
            set.setTracks(items.toArray(new Track[0]));
            set.setOffset(parse(offset));
            set.setLimit(parse(limit));
            set.setTotalNumberOfItems(tracks.size());
            return set;
        }
    }

    private static AlbumResultSet albums(List<Album> albums, String offset, String limit) {
        AlbumResultSet set = new AlbumResultSet();
        set.setAlbums(page(albums, offset, limit).toArray(new Album[0]));
        set.setOffset(parse(offset));
        set.setLimit(parse(limit));
        set.setTotalNumberOfItems(albums.size());
        return set;
    }

    private static ArtistResultSet artists(List<Artist> artists, String offset, String limit) {
        ArtistResultSet set = new ArtistResultSet();
        set.setArtists(page(artists, offset, limit).toArray(new Artist[0]));
        set.setOffset(parse(offset));
        set.setLimit(parse(limit));
        set.setTotalNumberOfItems(artists.size());
        return set;
    }

    private static PlaylistResultSet playlists(List<Playlist> playlists, String offset, String limit) {
        PlaylistResultSet set = new PlaylistResultSet();
        set.setPlaylists(page(playlists, offset, limit).toArray(new Playlist[0]));
        set.setOffset(parse(offset));
        set.setLimit(parse(limit));
        set.setTotalNumberOfItems(playlists.size());
        return set;
    }

    private static List<Album> albumsWhere(String query, Long artistId, String type) {
        List<Album> found = new ArrayList<>();
        JSONArray items = data().optJSONArray("albums");
        for (int i = 0; i < items.length(); i++) {
            JSONObject spec = items.optJSONObject(i);
            if ((query == null || ServiceData.matches(spec.optString("title"), query))
                    && (artistId == null || spec.optLong("artist") == artistId)
                    && (type == null || type.equals(spec.optString("type")))) {
                found.add(album(spec));
            }
        }
        return found;
    }

    private static JSONObject content(String category, int type) {
        String key = ExploreCategory.values()[type].name().toLowerCase() + "/" + category;
        JSONObject content = data().optJSONObject("content").optJSONObject(key);
        return content != null ? content : json("{\"albums\":[],\"playlists\":[],\"tracks\":[]}");
    }

    // endregion

    // region sign-in, session and subscription

    @Implementation
    protected static void initNative(String tidalUrl, String tokenUrl, int serverType, String userAgent) {
        data();
    }

    @Implementation
    protected static LoginData loginNative(String userName, String password, TidalException exception) {
        data();
        boolean byPassword = account().optString("username").equalsIgnoreCase(userName)
                && account().optString("password").equals(password);
        if (!byPassword && !TidalAuthServer.isIssued(userName)) {
            if (account().optString("username").equalsIgnoreCase(userName)) {
                fail(exception, 401, 3001, "Username or password is wrong");
            } else {
                fail(exception, 400, 3010, "The authorization code is not valid");
            }
            return null;
        }
        return signIn();
    }

    @Implementation
    protected static LoginData reAuthenticateNative(String token, TidalException exception) {
        data();
        if (token == null || !token.startsWith("tidal-refresh-")) {
            fail(exception, 401, 3009, "The refresh token is not valid");
            return null;
        }
        return signIn();
    }

    private static LoginData signIn() {
        signedIn = true;
        tokens++;
        LoginData login = new LoginData();
        login.setUserId(account().optLong("userId"));
        login.setUserName(account().optString("username"));
        login.setCountryCode(account().optString("countryCode"));
        login.setAccessToken("tidal-access-" + tokens);
        login.setRefreshToken("tidal-refresh-" + tokens);
        return login;
    }

    @Implementation
    protected static void logoutNative(TidalException exception) {
        signedIn = false;
    }

    @Implementation
    protected static Session getCurrentSessionDetailsNative(TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        Session session = new Session();
        session.setSessionId(account().optString("sessionId"));
        session.setUserId(account().optLong("userId"));
        session.setCountryCode(account().optString("countryCode"));
        return session;
    }

    @Implementation
    protected static Subscriptions getSubscriptionsNative(TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        Subscriptions subscriptions = new Subscriptions();
        subscriptions.setType(subscription().optString("type"));
        subscriptions.setStatus(subscription().optString("status"));
        subscriptions.setHighestSoundQuality(subscription().optString("highestSoundQuality"));
        return subscriptions;
    }

    // endregion

    // region search

    @Implementation
    protected static ArtistResultSet searchArtistsNative(String offset, String limit, String keyword, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Artist> found = new ArrayList<>();
        JSONArray items = data().optJSONArray("artists");
        for (int i = 0; i < items.length(); i++) {
            if (ServiceData.matches(items.optJSONObject(i).optString("name"), keyword)) {
                found.add(artist(items.optJSONObject(i).optLong("id")));
            }
        }
        return artists(found, offset, limit);
    }

    @Implementation
    protected static AlbumResultSet searchAlbumsNative(String offset, String limit, String keyword, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        return albums(albumsWhere(keyword, null, null), offset, limit);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet searchTracksNative(String offset, String limit, String keyword, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONArray ids = new JSONArray();
        JSONArray items = data().optJSONArray("tracks");
        for (int i = 0; i < items.length(); i++) {
            if (ServiceData.matches(items.optJSONObject(i).optString("title"), keyword)) {
                ids.put(items.optJSONObject(i).optInt("id"));
            }
        }
        return tracks(ids).page(offset, limit);
    }

    @Implementation
    protected static PlaylistResultSet searchPlaylistsNative(String offset, String limit, String keyword, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Playlist> found = new ArrayList<>();
        JSONArray items = data().optJSONArray("playlists");
        for (int i = 0; i < items.length(); i++) {
            if (ServiceData.matches(items.optJSONObject(i).optString("title"), keyword)) {
                found.add(playlist(items.optJSONObject(i)));
            }
        }
        return playlists(found, offset, limit);
    }

    @Implementation
    protected static SearchAutoCompleteResultSet searchAutoCompleteNative(String offset, String limit, String keyword, String types, String includeContent, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        SearchAutoCompleteResultSet results = new SearchAutoCompleteResultSet();
        results.setArtistResultSet(searchArtistsNative(offset, limit, keyword, exception));
        results.setAlbumResultSet(searchAlbumsNative(offset, limit, keyword, exception));
        results.setTrackResultSet(searchTracksNative(offset, limit, keyword, exception));
        results.setPlaylistResultSet(searchPlaylistsNative(offset, limit, keyword, exception));
        return results;
    }

    // endregion

    // region explore

    @Implementation
    protected static GenreResultSet getTypeListNative(String offset, String limit, int type, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONArray items = data().optJSONObject("explore").optJSONArray(ExploreCategory.values()[type].name().toLowerCase());
        List<Genre> genres = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject spec = items.optJSONObject(i);
            Genre genre = new Genre();
            genre.setName(spec.optString("name"));
            genre.setPath(spec.optString("path"));
            genre.setImage(spec.optString("path"));
            genre.setHasAlbums(spec.optBoolean("hasAlbums"));
            genre.setHasPlaylists(spec.optBoolean("hasPlaylists"));
            genre.setHasTracks(spec.optBoolean("hasTracks"));
            genres.add(genre);
        }
        GenreResultSet set = new GenreResultSet();
        set.setGenres(page(genres, offset, limit).toArray(new Genre[0]));
        set.setOffset(parse(offset));
        set.setLimit(parse(limit));
        set.setTotalNumberOfItems(genres.size());
        return set;
    }

    @Implementation
    protected static AlbumResultSet getAlbumForTypeNative(String offset, String limit, int type, String category, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONArray ids = content(category, type).optJSONArray("albums");
        List<Album> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            found.add(album(find("albums", "id", ids.optLong(i))));
        }
        return albums(found, offset, limit);
    }

    @Implementation
    protected static PlaylistResultSet getPlaylistForTypeNative(String offset, String limit, String category, int type, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONArray ids = content(category, type).optJSONArray("playlists");
        List<Playlist> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            found.add(playlist(findPlaylist(ids.optString(i))));
        }
        return playlists(found, offset, limit);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getTrackByTypeNative(String offset, String limit, String category, int type, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        return tracks(content(category, type).optJSONArray("tracks")).page(offset, limit);
    }

    // endregion

    // region albums, artists and tracks

    @Implementation
    protected static Track getTrackDetailsNative(String id, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        Track track = track(parse(id));
        if (track == null) {
            fail(exception, 404, 2001, "Track could not be found");
        }
        return track;
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getAlbumTrackNative(String offset, String limit, String albumId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject album = find("albums", "id", albumId);
        if (album == null) {
            fail(exception, 404, 2001, "Album could not be found");
            return null;
        }
        return tracks(album.optJSONArray("tracks")).page(offset, limit);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getTopTracksForArtistNative(String offset, String limit, String artistId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONArray ids = new JSONArray();
        JSONArray albums = data().optJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.optJSONObject(i).optString("artist").equals(artistId)) {
                JSONArray tracks = albums.optJSONObject(i).optJSONArray("tracks");
                for (int j = 0; j < tracks.length(); j++) {
                    ids.put(tracks.optInt(j));
                }
            }
        }
        return tracks(ids).page(offset, limit);
    }

    @Implementation
    protected static AlbumResultSet getAlbumByArtistNative(int filter, String artistId, String offset, String limit, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        String[] types = {"ALBUM", "EP", "COMPILATION"};
        return albums(albumsWhere(null, Long.valueOf(parse(artistId)), types[filter]), offset, limit);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getTrackRadioNative(String offset, String limit, String trackId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        return tracks(data().optJSONObject("radio").optJSONArray(trackId)).page(offset, limit);
    }

    @Implementation
    protected static ContributorResultSet getTrackContributorNative(String offset, String limit, String trackId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject track = find("tracks", "id", trackId);
        List<Contributor> found = new ArrayList<>();
        JSONArray items = track != null ? track.optJSONArray("contributors") : new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            Contributor contributor = new Contributor();
            contributor.setName(items.optJSONObject(i).optString("name"));
            contributor.setRole(items.optJSONObject(i).optString("role"));
            found.add(contributor);
        }
        ContributorResultSet set = new ContributorResultSet();
        set.setContributors(page(found, offset, limit).toArray(new Contributor[0]));
        set.setOffset(parse(offset));
        set.setLimit(parse(limit));
        set.setTotalNumberOfItems(found.size());
        return set;
    }

    @Implementation
    protected static Playback getPlaybackTrackUrlNative(String id, int streamType, int playbackMode, int quality, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        if (!"ACTIVE".equals(subscription().optString("status"))) {
            fail(exception, 401, 5002, "A valid TIDAL subscription is required to play this track");
            return null;
        }
        if (find("tracks", "id", id) == null) {
            fail(exception, 404, 4005, "Track is not valid");
            return null;
        }
        // A quality above what the subscription allows is answered with the highest it allows.
        int highest = AudioQuality.valueOf(subscription().optString("highestSoundQuality")).ordinal();
        int served = Math.max(quality, highest);
        Playback playback = new Playback();
        playback.setTrackId(parse(id));
        playback.setAssetPresentation(playbackMode);
        playback.setTrackSoundQuality(served);
        playback.setUrls(new String[]{AudioStreamServer.url("/tidal/" + id + ".flac")});
        streamRequests.add(id + ":" + AudioQuality.values()[served].name());
        return playback;
    }

    // endregion

    // region favourites

    @Implementation
    protected static ArtistResultSet getFavoriteArtistsNative(int order, int sortType, int sortOrder, String offset, String limit, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Artist> found = new ArrayList<>();
        for (long id : favoriteArtists) {
            found.add(artist(id));
        }
        found.sort(Comparator.comparing(Artist::getName));
        return artists(order == 1 ? reversed(found) : found, offset, limit);
    }

    @Implementation
    protected static AlbumResultSet getFavoriteAlbumsNative(int order, int sortType, int sortOrder, String offset, String limit, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Album> found = new ArrayList<>();
        for (long id : favoriteAlbums) {
            found.add(album(find("albums", "id", id)));
        }
        found.sort(Comparator.comparing(Album::getName));
        return albums(order == 1 ? reversed(found) : found, offset, limit);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getFavoriteTrackssNative(int order, int sortType, int sortOrder, String offset, String limit, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Track> found = new ArrayList<>();
        for (int id : favoriteTracks) {
            found.add(track(id));
        }
        found.sort(Comparator.comparing(Track::getTitle));
        return new TrackResultSetBuilder(order == 1 ? reversed(found) : found).page(offset, limit);
    }

    @Implementation
    protected static PlaylistResultSet getFavoritePlaylistNative(int order, int order2, int direction, String offset, String limit, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Playlist> found = new ArrayList<>();
        for (String uuid : favoritePlaylists) {
            JSONObject spec = findPlaylist(uuid);
            if (spec != null) {
                found.add(playlist(spec));
            }
        }
        for (JSONObject own : userPlaylists) {
            found.add(playlist(own));
        }
        found.sort(Comparator.comparing(Playlist::getTitle));
        return playlists(order == 1 ? reversed(found) : found, offset, limit);
    }

    private static <T> List<T> reversed(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        java.util.Collections.reverse(copy);
        return copy;
    }

    @Implementation
    protected static boolean isFavoriteTrackNative(int trackId, TidalException exception) {
        return checkSignedIn(exception) && favoriteTracks.contains(trackId);
    }

    @Implementation
    protected static boolean isFavoriteAlbumNative(long albumId, TidalException exception) {
        return checkSignedIn(exception) && favoriteAlbums.contains(albumId);
    }

    @Implementation
    protected static boolean isFavoriteArtistNative(long artistId, TidalException exception) {
        return checkSignedIn(exception) && favoriteArtists.contains(artistId);
    }

    @Implementation
    protected static boolean isFavoritePlaylistNative(String uuid, TidalException exception) {
        return checkSignedIn(exception) && favoritePlaylists.contains(uuid);
    }

    @Implementation
    protected static boolean addTrackToFavoriteNative(String trackId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (find("tracks", "id", trackId) == null) {
            fail(exception, 404, 2001, "Track could not be found");
            return false;
        }
        return favoriteTracks.add(parse(trackId));
    }

    @Implementation
    protected static boolean removeTrackFromFavoritesNative(String trackId, TidalException exception) {
        return checkSignedIn(exception) && favoriteTracks.remove(parse(trackId));
    }

    @Implementation
    protected static boolean addAlbumToFavoriteNative(String albumId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (find("albums", "id", albumId) == null) {
            fail(exception, 404, 2001, "Album could not be found");
            return false;
        }
        return favoriteAlbums.add((long) parse(albumId));
    }

    @Implementation
    protected static boolean removeAlbumFromFavoritesNative(String albumId, TidalException exception) {
        return checkSignedIn(exception) && favoriteAlbums.remove((long) parse(albumId));
    }

    @Implementation
    protected static boolean addArtistToFavoriteNative(String artistId, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (find("artists", "id", artistId) == null) {
            fail(exception, 404, 2001, "Artist could not be found");
            return false;
        }
        return favoriteArtists.add((long) parse(artistId));
    }

    @Implementation
    protected static boolean removeArtistFromFavoritesNative(String artistId, TidalException exception) {
        return checkSignedIn(exception) && favoriteArtists.remove((long) parse(artistId));
    }

    @Implementation
    protected static boolean addPlaylistToFavoriteNative(String uuid, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return false;
        }
        if (findPlaylist(uuid) == null) {
            fail(exception, 404, 2001, "Playlist could not be found");
            return false;
        }
        return favoritePlaylists.add(uuid);
    }

    @Implementation
    protected static boolean removePlaylistFromFavoritesNative(String uuid, TidalException exception) {
        return checkSignedIn(exception) && favoritePlaylists.remove(uuid);
    }

    // endregion

    // region playlists

    @Implementation
    protected static PlaylistResultSet getUserPlaylistsNative(String offset, String limit, int order, int sortOrder, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Playlist> found = new ArrayList<>();
        for (JSONObject own : userPlaylists) {
            found.add(playlist(own));
        }
        found.sort(Comparator.comparing(Playlist::getTitle));
        return playlists(sortOrder == 1 ? reversed(found) : found, offset, limit);
    }

    @Implementation
    protected static Playlist getPlaylistDetailsNative(String uuid, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject spec = findPlaylist(uuid);
        if (spec == null) {
            fail(exception, 404, 2001, "Playlist could not be found");
            return null;
        }
        return playlist(spec);
    }

    @Implementation
    protected static com.solrovia.playfi.sdk.tidal.TrackResultSet getPlaylistTrackNative(String uuid, String offset, String limit, int orderBy, int orderSort, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        JSONObject spec = findPlaylist(uuid);
        if (spec == null) {
            fail(exception, 404, 2001, "Playlist could not be found");
            return null;
        }
        com.solrovia.playfi.sdk.tidal.TrackResultSet set = tracks(spec.optJSONArray("tracks")).page(offset, limit);
        set.setEtag(etag(spec));
        return set;
    }

    @Implementation
    protected static Playlist createPlaylistNative(String title, String description, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        if (title == null || title.trim().isEmpty()) {
            fail(exception, 400, 1005, "A playlist needs a title");
            return null;
        }
        JSONObject spec = new JSONObject();
        put(spec, "uuid", "up-" + (userPlaylists.size() + 1) + "-" + System.nanoTime());
        put(spec, "id", 100 + userPlaylists.size() + 1);
        put(spec, "title", title);
        put(spec, "description", description != null ? description : "");
        put(spec, "creator", account().optString("username"));
        put(spec, "tracks", new JSONArray());
        put(spec, "version", 1);
        userPlaylists.add(spec);
        return playlist(spec);
    }

    /** The user's playlist when the eTag matches its version; else fills in the error. */
    private static JSONObject editable(String uuid, String etag, TidalException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        for (JSONObject own : userPlaylists) {
            if (own.optString("uuid").equals(uuid)) {
                if (etag != null && !etag.equals(etag(own))) {
                    fail(exception, 412, 412, "The playlist was changed elsewhere");
                    return null;
                }
                return own;
            }
        }
        fail(exception, 404, 2001, "Playlist could not be found");
        return null;
    }

    private static String changed(JSONObject playlist) {
        put(playlist, "version", playlist.optInt("version", 1) + 1);
        return etag(playlist);
    }

    @Implementation
    protected static boolean updatePlaylistNative(String uuid, String title, String description, TidalException exception) {
        JSONObject own = editable(uuid, null, exception);
        if (own == null) {
            return false;
        }
        put(own, "title", title);
        put(own, "description", description);
        changed(own);
        return true;
    }

    @Implementation
    protected static boolean deletePlaylistNative(String uuid, String etag, TidalException exception) {
        JSONObject own = editable(uuid, etag, exception);
        return own != null && userPlaylists.remove(own);
    }

    @Implementation
    protected static String addTracksInPlaylistNative(String id, String trackId, String index, String etag, TidalException exception) {
        JSONObject own = editable(id, etag, exception);
        if (own == null) {
            return null;
        }
        if (find("tracks", "id", trackId) == null) {
            fail(exception, 404, 2001, "Track could not be found");
            return null;
        }
        JSONArray tracks = own.optJSONArray("tracks");
        int at = parse(index);
        if (at <= 0 || at >= tracks.length()) {
            tracks.put(parse(trackId));
        } else {
            List<Object> items = list(tracks);
            items.add(at, parse(trackId));
            put(own, "tracks", new JSONArray(items));
        }
        return changed(own);
    }

    @Implementation
    protected static String deleteTracksFromPlaylistNative(String playlistId, String index, String etag, TidalException exception) {
        JSONObject own = editable(playlistId, etag, exception);
        if (own == null) {
            return null;
        }
        int at = parse(index);
        if (at >= own.optJSONArray("tracks").length()) {
            fail(exception, 400, 1002, "No track at that index");
            return null;
        }
        own.optJSONArray("tracks").remove(at);
        return changed(own);
    }

    @Implementation
    protected static String addAlbumTracksToPlaylistNative(String albumId, String playlistId, String etag, TidalException exception) {
        JSONObject own = editable(playlistId, etag, exception);
        if (own == null) {
            return null;
        }
        JSONObject album = find("albums", "id", albumId);
        if (album == null) {
            fail(exception, 404, 2001, "Album could not be found");
            return null;
        }
        for (int i = 0; i < album.optJSONArray("tracks").length(); i++) {
            own.optJSONArray("tracks").put(album.optJSONArray("tracks").optInt(i));
        }
        return changed(own);
    }

    @Implementation
    protected static String addPlaylistTracksToPlaylistNative(String fromId, String toId, String etag, TidalException exception) {
        JSONObject own = editable(toId, etag, exception);
        if (own == null) {
            return null;
        }
        JSONObject from = findPlaylist(fromId);
        if (from == null) {
            fail(exception, 404, 2001, "Playlist could not be found");
            return null;
        }
        for (int i = 0; i < from.optJSONArray("tracks").length(); i++) {
            own.optJSONArray("tracks").put(from.optJSONArray("tracks").optInt(i));
        }
        return changed(own);
    }

    @Implementation
    protected static String moveTracksInPlaylistNative(String uuid, String index, String toIndex, String etag, TidalException exception) {
        JSONObject own = editable(uuid, etag, exception);
        if (own == null) {
            return null;
        }
        List<Object> items = list(own.optJSONArray("tracks"));
        int from = parse(index);
        int to = parse(toIndex);
        if (from >= items.size() || to >= items.size()) {
            fail(exception, 400, 1002, "No track at that index");
            return null;
        }
        items.add(to, items.remove(from));
        put(own, "tracks", new JSONArray(items));
        return changed(own);
    }

    // endregion
}
