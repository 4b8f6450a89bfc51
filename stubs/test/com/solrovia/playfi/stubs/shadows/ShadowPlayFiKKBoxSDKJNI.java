/*
 * Robolectric shadow whose static methods replace the native calls of the KKBOX SDK class,
 * building each result from JSON that data() loads once and the @Resetter clears between tests. A
 * static signed-in flag is set by a successful authorizeNative or reAuthenticateNative and cleared
 * by logoutNative. The profile, collection, favourites, private-playlist listing and playback
 * calls check this flag; discovery, station, search and shared-playlist calls answer without it.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Image;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Paging;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Summary;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.KkboxAuthServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native KKBOX library (libplayfikkbox) behind
 * com.solrovia.playfi.sdk.kkbox.PlayFiKKBoxSDKJNI, answering from stubs/data/kkbox.json: the
 * OAuth sign-in (the authorization page is {@link KkboxAuthServer} on loopback; the code it hands
 * out, then the account's refresh token), the
 * profile, the user's library, featured and new-release categories, charts and new hits, genre
 * and mood stations, search (filtered on the keyword) and playback addresses. The client id and
 * secret are not judged. The account's trial is over, so playback addresses are refused, unless a
 * test calls {@link #setAccountStatus(PlayfiAppCredentials.AccountType)}.
 */
@Implements(className = "com.solrovia.playfi.sdk.kkbox.PlayFiKKBoxSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiKKBoxSDKJNI {

    private static final int UNAUTH = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;

    private static JSONObject data;
    private static boolean signedIn;
    private static PlayfiAppCredentials.AccountType status;
    private static String clientKey;

    /** A test's own account may be a paid (or trial) one. */
    public static void setAccountStatus(PlayfiAppCredentials.AccountType accountStatus) {
        status = accountStatus;
    }

    public static String getAuthCode() {
        return account().optString("authCode");
    }

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        status = null;
        KkboxAuthServer.setRefused(false);
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("kkbox");
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static PlayfiAppCredentials.AccountType status() {
        return status != null ? status : PlayfiAppCredentials.AccountType.valueOf(account().optString("status"));
    }

    private static boolean checkSignedIn(KKBoxException errorOut) {
        if (!signedIn) {
            errorOut.setErrorEnum(UNAUTH);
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

    private static List<JSONObject> where(String list, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (value == null || value.equals(items.optJSONObject(i).optString(key))) {
                found.add(items.optJSONObject(i));
            }
        }
        return found;
    }

    private static Image[] images(String kind, String id) {
        Image image = new Image();
        image.setUrl("https://images.stand-in.invalid/kkbox/" + kind + "-" + id + ".jpg");
        return new Image[]{image};
    }

    private static Paging paging(int offset, int limit) {
        Paging paging = new Paging();
        paging.setOffset(offset);
        paging.setLimit(limit);
        return paging;
    }

    private static Summary summary(int total) {
        Summary summary = new Summary();
        summary.setTotal(total);
        return summary;
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        return all.subList(Math.min(offset, all.size()), Math.min(offset + (limit > 0 ? limit : all.size()), all.size()));
    }

    private static Artist artist(String id) {
        JSONObject spec = find("artists", id);
        Artist artist = new Artist();
        artist.setId(id);
        artist.setName(spec.optString("name"));
        artist.setImages(images("artist", id));
        return artist;
    }

    private static Album album(String id) {
        JSONObject spec = find("albums", id);
        Album album = new Album();
        album.setId(id);
        album.setName(spec.optString("name"));
        album.setArtist(artist(spec.optString("artist")));
        album.setImages(images("album", id));
        album.setAvailableTerritories(new String[]{"TW", "HK", "SG", "MY", "JP"});
        return album;
    }

    private static Track track(String id) {
        JSONObject spec = find("tracks", id);
        Track track = new Track();
        track.setId(id);
        track.setName(spec.optString("name"));
        track.setDuration(spec.optLong("duration"));
        track.setAlbum(album(spec.optString("album")));
        track.setAvailableTerritories(new String[]{"TW", "HK", "SG", "MY", "JP"});
        return track;
    }

    private static TrackDataSet tracks(JSONArray ids, int offset, int limit) {
        List<Track> all = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            all.add(track(ids.optString(i)));
        }
        TrackDataSet set = new TrackDataSet();
        set.setTracks(page(all, offset, limit).toArray(new Track[0]));
        set.setPaging(paging(offset, limit));
        set.setSummary(summary(all.size()));
        return set;
    }

    private static AlbumDataSet albums(List<String> ids, int offset, int limit) {
        List<Album> all = new ArrayList<>();
        for (String id : ids) {
            all.add(album(id));
        }
        AlbumDataSet set = new AlbumDataSet();
        set.setAlbums(page(all, offset, limit).toArray(new Album[0]));
        set.setPaging(paging(offset, limit));
        set.setSummary(summary(all.size()));
        return set;
    }

    private static PlaylistDataSet playlists(List<JSONObject> specs, int offset, int limit) {
        List<Playlist> all = new ArrayList<>();
        for (JSONObject spec : specs) {
            Playlist playlist = new Playlist();
            playlist.setId(spec.optString("id"));
            playlist.setTitle(spec.optString("title"));
            playlist.setImages(images("playlist", spec.optString("id")));
            playlist.setUpdatedAt("2024-01-01T00:00:00+08:00");
            all.add(playlist);
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(page(all, offset, limit).toArray(new Playlist[0]));
        set.setPaging(paging(offset, limit));
        set.setSummary(summary(all.size()));
        return set;
    }

    private static List<String> strings(JSONArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    private static CategoryDataSet categories(String kind, int offset, int limit) {
        List<Category> all = new ArrayList<>();
        for (JSONObject spec : where("categories", "kind", kind)) {
            Category category = new Category();
            category.setId(spec.optString("id"));
            category.setTitle(spec.optString("title"));
            category.setImages(images("category", spec.optString("id")));
            all.add(category);
        }
        CategoryDataSet set = new CategoryDataSet();
        set.setCategories(page(all, offset, limit).toArray(new Category[0]));
        set.setPaging(paging(offset, limit));
        set.setSummary(summary(all.size()));
        return set;
    }

    private static StationDataSet stations(String kind, int offset, int limit) {
        List<Station> all = new ArrayList<>();
        for (JSONObject spec : where("stations", "kind", kind)) {
            Station station = new Station();
            station.setId(spec.optString("id"));
            station.setName(spec.optString("name"));
            station.setCategory(spec.optString("category"));
            station.setImages(images("station", spec.optString("id")));
            all.add(station);
        }
        StationDataSet set = new StationDataSet();
        set.setStations(page(all, offset, limit).toArray(new Station[0]));
        set.setPaging(paging(offset, limit));
        set.setSummary(summary(all.size()));
        return set;
    }

    private static LoginDataSet login() {
        signedIn = true;
        LoginDataSet login = new LoginDataSet();
        login.setAccessToken(account().optString("accessToken"));
        login.setRefreshToken(account().optString("refreshToken"));
        login.setExpiresIn(2592000);
        login.setTokenType("Bearer");
        login.setScope("all");
        login.setAccountStatus(status().ordinal());
        return login;
    }

    // -- Sign-in -- //

    @Implementation
    protected static void initNative(String clientId, String clientSecret, KKBoxException errorOut) {
        clientKey = clientId;
        data();
    }

    @Implementation
    protected static String getAuthorizationURLNative(String clientId, String redirectUri, KKBoxException errorOut) {
        // The app passes the (URL-encoded) redirect address first and its state second.
        String redirect = clientId == null ? "" : clientId.contains("://") ? encode(clientId) : clientId;
        return KkboxAuthServer.start(account().optString("authCode")) + "?response_type=code&client_id=" + encode(clientKey)
                + "&redirect_uri=" + redirect + "&state=" + encode(redirectUri == null ? "" : redirectUri);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static LoginDataSet authorizeNative(String authCode, KKBoxException errorOut) {
        if (authCode == null || !authCode.equals(account().optString("authCode"))) {
            errorOut.setErrorEnum(UNAUTH);
            return null;
        }
        return login();
    }

    @Implementation
    protected static LoginDataSet reAuthenticateNative(String refreshToken, KKBoxException errorOut) {
        if (refreshToken == null || !refreshToken.equals(account().optString("refreshToken"))) {
            errorOut.setErrorEnum(UNAUTH);
            return null;
        }
        return login();
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
    }

    @Implementation
    protected static User getMyProfileNative(KKBoxException errorOut) {
        if (!checkSignedIn(errorOut)) {
            return null;
        }
        JSONObject spec = account().optJSONObject("user");
        User user = new User();
        user.setId(spec.optString("id"));
        user.setName(spec.optString("name"));
        user.setTerritory(PlayfiAppCredentials.MarketRegion.valueOf(spec.optString("territory")).ordinal());
        return user;
    }

    // -- Library -- //

    @Implementation
    protected static AlbumDataSet getMyAlbumCollectionNative(int region, int limit, int offset, KKBoxException errorOut) {
        return checkSignedIn(errorOut) ? albums(strings(data().optJSONObject("collected").optJSONArray("albums")), offset, limit) : null;
    }

    @Implementation
    protected static PlaylistDataSet getMyPlaylistCollectionNative(int region, int limit, int offset, KKBoxException errorOut) {
        if (!checkSignedIn(errorOut)) {
            return null;
        }
        List<JSONObject> collected = new ArrayList<>();
        for (String id : strings(data().optJSONObject("collected").optJSONArray("playlists"))) {
            collected.add(find("playlists", id));
        }
        return playlists(collected, offset, limit);
    }

    @Implementation
    protected static PlaylistDataSet getMyPrivatePlaylistsNative(int limit, int offset, KKBoxException errorOut) {
        return checkSignedIn(errorOut) ? playlists(where("playlists", "owner", "me"), offset, limit) : null;
    }

    @Implementation
    protected static TrackDataSet getMyPrivatePlaylistsTracksNative(String playlistId, int region, int limit, KKBoxException errorOut) {
        return getSharedPlaylistTracklistNative(playlistId, region, limit, 0, errorOut);
    }

    @Implementation
    protected static TrackDataSet getMyFavoriteTracksNative(int limit, int offset, KKBoxException errorOut) {
        return checkSignedIn(errorOut) ? tracks(data().optJSONObject("collected").optJSONArray("tracks"), offset, limit) : null;
    }

    // -- Discover -- //

    @Implementation
    protected static CategoryDataSet getFeaturedPlaylistCategoriesNative(int region, int limit, int offset, KKBoxException errorOut) {
        return categories("featured", offset, limit);
    }

    @Implementation
    protected static CategoryDataSet getNewReleaseCategoriesNative(int region, int limit, int offset, KKBoxException errorOut) {
        return categories("newRelease", offset, limit);
    }

    @Implementation
    protected static PlaylistDataSet getFeaturedPlaylistByCategoriesNative(String categoryId, int region, int limit, int offset, KKBoxException errorOut) {
        return playlists(where("playlists", "category", categoryId), offset, limit);
    }

    @Implementation
    protected static AlbumDataSet getNewReleaseCategoryAlbumsNative(String categoryId, int region, int limit, int offset, KKBoxException errorOut) {
        JSONObject category = find("categories", categoryId);
        if (category == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        return albums(strings(category.optJSONArray("albums")), offset, limit);
    }

    @Implementation
    protected static PlaylistDataSet getChartsNative(int region, KKBoxException errorOut) {
        return playlists(where("playlists", "owner", "chart"), 0, 0);
    }

    @Implementation
    protected static PlaylistDataSet getNewHitsPlaylistNative(int region, KKBoxException errorOut) {
        return playlists(where("playlists", "owner", "hits"), 0, 0);
    }

    @Implementation
    protected static TrackPlaylistDataSet getNewHitsPlaylistTracksNative(String playlistId, int region, KKBoxException errorOut) {
        TrackPlaylistDataSet set = new TrackPlaylistDataSet();
        set.setTrackDataSet(getSharedPlaylistTracklistNative(playlistId, region, 0, 0, errorOut));
        return set;
    }

    @Implementation
    protected static TrackDataSet getSharedPlaylistTracklistNative(String playlistId, int region, int limit, int offset, KKBoxException errorOut) {
        JSONObject playlist = find("playlists", playlistId);
        if (playlist == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        return tracks(playlist.optJSONArray("tracks"), offset, limit);
    }

    @Implementation
    protected static TrackDataSet getAlbumTracksNative(String albumId, int region, int limit, int offset, KKBoxException errorOut) {
        JSONObject album = find("albums", albumId);
        if (album == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        return tracks(album.optJSONArray("tracks"), offset, limit);
    }

    @Implementation
    protected static AlbumDataSet getArtistAlbumsNative(String artistId, int region, int limit, int offset, KKBoxException errorOut) {
        List<String> ids = new ArrayList<>();
        for (JSONObject album : where("albums", "artist", artistId)) {
            ids.add(album.optString("id"));
        }
        return albums(ids, offset, limit);
    }

    @Implementation
    protected static Track getTrackMetadataNative(String trackId, int region, KKBoxException errorOut) {
        if (find("tracks", trackId) == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        return track(trackId);
    }

    // -- Stations -- //

    @Implementation
    protected static StationDataSet getGenreStationsNative(int region, int limit, int offset, KKBoxException errorOut) {
        return stations("genre", offset, limit);
    }

    @Implementation
    protected static StationDataSet getMoodStationsNative(int region, int limit, int offset, KKBoxException errorOut) {
        return stations("mood", offset, limit);
    }

    private static StationTrackDataSet stationTracks(String stationId, KKBoxException errorOut) {
        JSONObject station = find("stations", stationId);
        if (station == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        StationTrackDataSet set = new StationTrackDataSet();
        set.setTrackDataSet(tracks(station.optJSONArray("tracks"), 0, 0));
        return set;
    }

    @Implementation
    protected static StationTrackDataSet getGenreStationsTracksNative(String stationId, int region, KKBoxException errorOut) {
        return stationTracks(stationId, errorOut);
    }

    @Implementation
    protected static StationTrackDataSet getMoodStationsTracksNative(String stationId, int region, KKBoxException errorOut) {
        return stationTracks(stationId, errorOut);
    }

    // -- Search and playback -- //

    /**
     * types holds SearchType ordinals (TRACK, ALBUM, ARTIST, PLAYLIST, ALL).
     */
    @Implementation
    protected static SearchDataSet searchNative(String keyword, int[] types, int region, int limit, int offset, KKBoxException errorOut) {
        List<Integer> kinds = new ArrayList<>();
        for (int type : types) {
            kinds.add(type);
        }
        boolean all = kinds.contains(PlayfiAppCredentials.SearchType.ALL.ordinal());
        SearchDataSet result = new SearchDataSet();
        if (all || kinds.contains(PlayfiAppCredentials.SearchType.TRACK.ordinal())) {
            JSONArray ids = new JSONArray();
            for (JSONObject track : where("tracks", "id", null)) {
                JSONObject album = find("albums", track.optString("album"));
                if (ServiceData.matches(track.optString("name") + " " + find("artists", album.optString("artist")).optString("name"), keyword)) {
                    ids.put(track.optString("id"));
                }
            }
            result.setTrackDataSet(tracks(ids, offset, limit));
        }
        if (all || kinds.contains(PlayfiAppCredentials.SearchType.ALBUM.ordinal())) {
            List<String> ids = new ArrayList<>();
            for (JSONObject album : where("albums", "id", null)) {
                if (ServiceData.matches(album.optString("name"), keyword)) {
                    ids.add(album.optString("id"));
                }
            }
            result.setAlbumDataSet(albums(ids, offset, limit));
        }
        if (all || kinds.contains(PlayfiAppCredentials.SearchType.ARTIST.ordinal())) {
            List<Artist> artists = new ArrayList<>();
            for (JSONObject artist : where("artists", "id", null)) {
                if (ServiceData.matches(artist.optString("name"), keyword)) {
                    artists.add(artist(artist.optString("id")));
                }
            }
            ArtistDataSet set = new ArtistDataSet();
            set.setArtists(page(artists, offset, limit).toArray(new Artist[0]));
            set.setPaging(paging(offset, limit));
            set.setSummary(summary(artists.size()));
            result.setArtistDataSet(set);
        }
        if (all || kinds.contains(PlayfiAppCredentials.SearchType.PLAYLIST.ordinal())) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject playlist : where("playlists", "id", null)) {
                if (ServiceData.matches(playlist.optString("title"), keyword)) {
                    found.add(playlist);
                }
            }
            result.setPlaylistDataSet(playlists(found, offset, limit));
        }
        return result;
    }

    /**
     * Streams are for paying (or trial) accounts only.
     */
    @Implementation
    protected static Playback getPlaybackUrlNative(String trackId, KKBoxException errorOut) {
        if (!checkSignedIn(errorOut)) {
            return null;
        }
        if (status() == PlayfiAppCredentials.AccountType.KKBOX_EXPIRED) {
            errorOut.setErrorEnum(FORBIDDEN);
            return null;
        }
        if (find("tracks", trackId) == null) {
            errorOut.setErrorEnum(NOT_FOUND);
            return null;
        }
        Playback playback = new Playback();
        // The stream is served by the loopback AudioStreamServer.
        playback.setUrl(AudioStreamServer.url(data().optString("streamBase") + trackId + ".aac"));
        return playback;
    }
}
