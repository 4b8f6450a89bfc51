/*
 * All state is static and shared across calls until reset: the JSON loads on first use and the id
 * counter then starts at 100, so after a reset and a login the first playlist created is pl-100
 * and a following entry e-101. Each listing rebuilds its whole list from the JSON and page()
 * slices it; for example, five albums with start 4 and count 3 give one album, and start 5 gives
 * null. A refused call sets a code on the passed exception, if any, instead of throwing; calls
 * taking an exception get AUTHERROR_RELOGIN until login succeeds, while listings and search just
 * give null. Playlist edits change the loaded JSON in place, and artists and genres are the
 * distinct track artists and album genres, in first-seen order.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylistContent;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the native Google Play Music library (libplayfigoogleplaymusic) behind
 * com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicJNI, answering from
 * stubs/data/googleplaymusic.json: sign-in (the password arrives URL-encoded), the library's
 * albums, artists, tracks, genres and playlists in pages, search, stream URLs (served by
 * {@link AudioStreamServer} when the data's streamBase starts with "/") and track URLs, and
 * playlist edits (create, add, remove entry, delete). The account has no subscription, so isSubscribed
 * answers false unless a test calls {@link #setSubscribed(boolean)}.
 */
@Implements(className = "com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicJNI", isInAndroidSdk = false)
public class ShadowGooglePlayMusicJNI {

    private static JSONObject data;
    private static boolean signedIn;
    private static Boolean subscribed;
    private static int nextEntry;

    public static void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    public static String getEmail() {
        return account().optString("email");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        subscribed = null;
        nextEntry = 0;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("googleplaymusic");
            nextEntry = 100;
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static void fail(GooglePlayMusicException error, GooglePlayErrorCode code) {
        if (error != null) {
            error.setErrorEnum(code);
        }
    }

    private static boolean checkSignedIn(GooglePlayMusicException error) {
        if (!signedIn) {
            fail(error, GooglePlayErrorCode.AUTHERROR_RELOGIN);
        }
        return signedIn;
    }

    private static List<JSONObject> items(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data().optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(String key, String field, String value) {
        for (JSONObject item : items(key)) {
            if (item.optString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static GooglePlayTrack track(JSONObject t) {
        JSONObject album = find("albums", "title", t.optString("album"));
        return new GooglePlayTrack(t.optString("id"), t.optString("title"), t.optString("artist"), t.optString("album"),
                album != null ? album.optString("art") : null, t.optString("genre"), t.optInt("number"), t.optLong("duration") * 1000L);
    }

    private static GooglePlayAlbum album(JSONObject a) {
        return new GooglePlayAlbum(a.optString("title"), a.optString("artist"), a.optString("art"), a.optString("genre"));
    }

    private static List<GooglePlayTrack> tracks(String field, String value) {
        List<GooglePlayTrack> list = new ArrayList<>();
        for (JSONObject t : items("tracks")) {
            if (field == null || t.optString(field).equals(value)) {
                list.add(track(t));
            }
        }
        return list;
    }

    private static List<GooglePlayAlbum> albums(String field, String value) {
        List<GooglePlayAlbum> list = new ArrayList<>();
        for (JSONObject a : items("albums")) {
            if (field == null || a.optString(field).equals(value)) {
                list.add(album(a));
            }
        }
        return list;
    }

    private static List<GooglePlayArtist> artists(String query) {
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject t : items("tracks")) {
            if (ServiceData.matches(t.optString("artist"), query)) {
                names.add(t.optString("artist"));
            }
        }
        List<GooglePlayArtist> list = new ArrayList<>();
        for (String name : names) {
            list.add(new GooglePlayArtist(name));
        }
        return list;
    }

    /** One page of the list, or null past its end (the API layer stops there). */
    private static <T> List<T> page(List<T> list, int start, int count) {
        if (!signedIn || start >= list.size()) {
            return null;
        }
        return list.subList(start, Math.min(list.size(), start + count));
    }

    @Implementation
    protected static void logout() {
        signedIn = false;
    }

    @Implementation
    protected static void init() {
        data();
    }

    @Implementation
    protected static boolean isSessionValid() {
        return signedIn;
    }

    @Implementation
    protected static boolean isSubscribed(GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return false;
        }
        return subscribed != null ? subscribed : account().optBoolean("subscribed");
    }

    @Implementation
    protected static String login(String email, String encodedPassword, GooglePlayMusicException error) {
        String password;
        try {
            password = encodedPassword != null ? URLDecoder.decode(encodedPassword, "UTF-8") : null;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            password = null;
        }
        if (account().optString("email").equalsIgnoreCase(email) && account().optString("password").equals(password)) {
            signedIn = true;
            return account().optString("token");
        }
        signedIn = false;
        fail(error, GooglePlayErrorCode.LOGIN_FAILED);
        return null;
    }

    @Implementation
    protected static String getStreamUrl(String trackId, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return null;
        }
        if (find("tracks", "id", trackId) == null) {
            fail(error, GooglePlayErrorCode.SONGID_NOT_EXIST);
            return null;
        }
        String url = data().optString("streamBase") + trackId + ".wav";
        return url.startsWith("/") ? AudioStreamServer.url(url) : url;
    }

    @Implementation
    protected static String getTrackUrl(String trackId, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return null;
        }
        if (find("tracks", "id", trackId) == null) {
            fail(error, GooglePlayErrorCode.SONGID_NOT_EXIST);
            return null;
        }
        return data().optString("trackBase") + trackId;
    }

    @Implementation
    protected static String createPlaylist(String name, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return null;
        }
        JSONObject playlist = new JSONObject();
        try {
            playlist.put("id", "pl-" + (nextEntry++));
            playlist.put("name", name);
            playlist.put("entries", new JSONArray());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        data().optJSONArray("playlists").put(playlist);
        return playlist.optString("id");
    }

    @Implementation
    protected static boolean deletePlaylist(String playlistId, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return false;
        }
        JSONArray playlists = data().optJSONArray("playlists");
        for (int i = 0; i < playlists.length(); i++) {
            if (playlists.optJSONObject(i).optString("id").equals(playlistId)) {
                playlists.remove(i);
                return true;
            }
        }
        fail(error, GooglePlayErrorCode.FAILED_TO_DELETE_PLAYLIST);
        return false;
    }

    @Implementation
    protected static boolean removePlaylistEntry(String playlistEntryId, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return false;
        }
        for (JSONObject playlist : items("playlists")) {
            JSONArray entries = playlist.optJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                if (entries.optJSONObject(i).optString("entryId").equals(playlistEntryId)) {
                    entries.remove(i);
                    return true;
                }
            }
        }
        fail(error, GooglePlayErrorCode.FAILED_TO_DELETE_PLENTRY);
        return false;
    }

    @Implementation
    protected static boolean addToPlaylist(String playlistId, String trackId, GooglePlayMusicException error) {
        if (!checkSignedIn(error)) {
            return false;
        }
        JSONObject playlist = find("playlists", "id", playlistId);
        if (playlist == null) {
            fail(error, GooglePlayErrorCode.PLAYLISTID_NOT_EXIST);
            return false;
        }
        if (find("tracks", "id", trackId) == null) {
            fail(error, GooglePlayErrorCode.SONGID_NOT_EXIST);
            return false;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("entryId", "e-" + (nextEntry++));
            entry.put("trackId", trackId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        playlist.optJSONArray("entries").put(entry);
        return true;
    }

    /** mediaType is GooglePlayMediaType's code: 0 artists, 1 albums, 2 tracks. */
    @Implementation
    protected static Object[] search(String query, int mediaType) {
        if (!signedIn) {
            return null;
        }
        switch (mediaType) {
            case 0:
                return artists(query).toArray(new GooglePlayArtist[0]);
            case 1: {
                List<GooglePlayAlbum> list = new ArrayList<>();
                for (JSONObject a : items("albums")) {
                    if (ServiceData.matches(a.optString("title"), query) || ServiceData.matches(a.optString("artist"), query)) {
                        list.add(album(a));
                    }
                }
                return list.toArray(new GooglePlayAlbum[0]);
            }
            case 2: {
                List<GooglePlayTrack> list = new ArrayList<>();
                for (JSONObject t : items("tracks")) {
                    if (ServiceData.matches(t.optString("title"), query) || ServiceData.matches(t.optString("artist"), query)
                            || ServiceData.matches(t.optString("album"), query)) {
                        list.add(track(t));
                    }
                }
                return list.toArray(new GooglePlayTrack[0]);
            }
            default:
                return null;
        }
    }

    @Implementation
    protected static GooglePlayAlbum[] getAlbums(int start, int count) {
        List<GooglePlayAlbum> page = page(albums(null, null), start, count);
        return page != null ? page.toArray(new GooglePlayAlbum[0]) : null;
    }

    @Implementation
    protected static GooglePlayArtist[] getArtists(int start, int count) {
        List<GooglePlayArtist> page = page(artists(null), start, count);
        return page != null ? page.toArray(new GooglePlayArtist[0]) : null;
    }

    @Implementation
    protected static GooglePlayGenre[] getGenres(int start, int count) {
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject a : items("albums")) {
            names.add(a.optString("genre"));
        }
        List<GooglePlayGenre> genres = new ArrayList<>();
        for (String name : names) {
            genres.add(new GooglePlayGenre(name));
        }
        List<GooglePlayGenre> page = page(genres, start, count);
        return page != null ? page.toArray(new GooglePlayGenre[0]) : null;
    }

    @Implementation
    protected static GooglePlayTrack[] getTracks(int start, int count) {
        List<GooglePlayTrack> page = page(tracks(null, null), start, count);
        return page != null ? page.toArray(new GooglePlayTrack[0]) : null;
    }

    @Implementation
    protected static GooglePlayPlaylist[] getPlaylists(int start, int count) {
        List<GooglePlayPlaylist> playlists = new ArrayList<>();
        for (JSONObject p : items("playlists")) {
            playlists.add(new GooglePlayPlaylist(p.optString("id"), p.optString("name")));
        }
        List<GooglePlayPlaylist> page = page(playlists, start, count);
        return page != null ? page.toArray(new GooglePlayPlaylist[0]) : null;
    }

    @Implementation
    protected static GooglePlayTrack[] getTracksByAlbum(String albumTitle, int start, int count) {
        List<GooglePlayTrack> page = page(tracks("album", albumTitle), start, count);
        return page != null ? page.toArray(new GooglePlayTrack[0]) : null;
    }

    @Implementation
    protected static GooglePlayAlbum[] getAlbumsByGenre(String genreName, int start, int count) {
        List<GooglePlayAlbum> page = page(albums("genre", genreName), start, count);
        return page != null ? page.toArray(new GooglePlayAlbum[0]) : null;
    }

    @Implementation
    protected static GooglePlayTrack[] getTracksByArtist(String artistName, int start, int count) {
        List<GooglePlayTrack> page = page(tracks("artist", artistName), start, count);
        return page != null ? page.toArray(new GooglePlayTrack[0]) : null;
    }

    @Implementation
    protected static GooglePlayAlbum[] getAlbumsByArtist(String artistName, int start, int count) {
        List<GooglePlayAlbum> page = page(albums("artist", artistName), start, count);
        return page != null ? page.toArray(new GooglePlayAlbum[0]) : null;
    }

    @Implementation
    protected static GooglePlayTrack[] getTracksByGenre(String genreName, int start, int count) {
        List<GooglePlayTrack> page = page(tracks("genre", genreName), start, count);
        return page != null ? page.toArray(new GooglePlayTrack[0]) : null;
    }

    @Implementation
    protected static GooglePlayPlaylistContent[] getPlaylistEntries(String playlistId, int start, int count) {
        JSONObject playlist = find("playlists", "id", playlistId);
        List<GooglePlayPlaylistContent> entries = new ArrayList<>();
        JSONArray array = playlist != null ? playlist.optJSONArray("entries") : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            entries.add(new GooglePlayPlaylistContent(array.optJSONObject(i).optString("trackId"), array.optJSONObject(i).optString("entryId")));
        }
        List<GooglePlayPlaylistContent> page = page(entries, start, count);
        return page != null ? page.toArray(new GooglePlayPlaylistContent[0]) : null;
    }
}
