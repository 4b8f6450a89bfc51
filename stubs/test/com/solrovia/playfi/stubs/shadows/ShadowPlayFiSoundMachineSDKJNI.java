/*
 * Keeps the sign-in flag, the skip count, liked and blocked song ids, each item's play position,
 * and the recorded progress reports and password mails in static fields. The first call that
 * reaches data() fills these from the loaded data, and the Robolectric resetter clears them
 * between tests. Most natives first pass checkSignedIn, which on failure fills the passed
 * SoundMachineException with code 401 and returns false, so the native answers null, false or 0.
 * Errors are reported by fail, which sets an Error and a code on that exception instead of
 * throwing. getPlaybackUrlNative walks an item's tracks from its stored position, wrapping around
 * and passing over blocked ids, then stores the position just after the song it picked, so
 * repeated calls step through the list. The like and block toggles change what later calls return,
 * and tests read the recorded reports and mails through getters that hand out copies.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineItemType;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.Error;
import com.solrovia.playfi.sdk.soundmachine.models.Genre;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the native SoundMachine library (libplayfisoundmachine) behind
 * com.solrovia.playfi.sdk.soundmachine.PlayFiSoundMachineSDKJNI, answering from
 * stubs/data/soundmachine.json: sign-in and the account, password reset mails, genres, playlists
 * (also by genre), mixes, schedules and timed messages, the playback and skip rules, playback URLs
 * of each item's next song, like and block toggles, and progress reports. The account's
 * subscription has lapsed, so playback validation fails ("VALIDATION_FAILED") unless a test calls
 * {@link #setSubscribed(boolean)}. Skips are limited per hour as the data says.
 */
@Implements(className = "com.solrovia.playfi.sdk.soundmachine.PlayFiSoundMachineSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiSoundMachineSDKJNI {

    private static JSONObject data;
    private static boolean signedIn;
    private static Boolean subscribed;
    private static int skips;
    private static int nextInstance;
    private static Set<String> liked;
    private static Set<String> blocked;
    private static List<String> progress;
    private static List<String> passwordMails;
    private static java.util.Map<String, Integer> positions;

    public static void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    public static String getUsername() {
        return account().optString("username");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    /** "playInstanceAccessKey:percent" per progress report. */
    public static List<String> getProgressReports() {
        return progress != null ? new ArrayList<>(progress) : new ArrayList<String>();
    }

    public static List<String> getPasswordMails() {
        return passwordMails != null ? new ArrayList<>(passwordMails) : new ArrayList<String>();
    }

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        subscribed = null;
        skips = 0;
        nextInstance = 0;
        liked = null;
        blocked = null;
        progress = null;
        passwordMails = null;
        positions = null;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("soundmachine");
            liked = new HashSet<>();
            blocked = new HashSet<>();
            progress = Collections.synchronizedList(new ArrayList<String>());
            passwordMails = new ArrayList<>();
            positions = new java.util.HashMap<>();
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static boolean subscribed() {
        return subscribed != null ? subscribed : account().optBoolean("subscribed");
    }

    private static void fail(SoundMachineException exception, int code, String errorCode, String message) {
        Error error = new Error();
        error.setErrorCode(errorCode);
        error.setErrorMessage(message);
        exception.setError(error);
        exception.setErrorCode(code);
    }

    private static boolean checkSignedIn(SoundMachineException exception) {
        if (!signedIn) {
            fail(exception, 401, "NOT_AUTHORIZED", "Sign in first.");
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

    private static Playlist[] playlists(String genreId) {
        List<Playlist> found = new ArrayList<>();
        JSONArray items = data().optJSONArray("playlists");
        for (int i = 0; i < items.length(); i++) {
            JSONObject spec = items.optJSONObject(i);
            if (genreId == null || genreId.equals(spec.optString("genreId"))) {
                Playlist playlist = new Playlist();
                playlist.setId(spec.optString("id"));
                playlist.setName(spec.optString("name"));
                playlist.setGenreId(spec.optString("genreId"));
                found.add(playlist);
            }
        }
        return found.toArray(new Playlist[0]);
    }

    private static MixDataSet mixes(String list) {
        List<Mix> found = new ArrayList<>();
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            Mix mix = new Mix();
            mix.setId(items.optJSONObject(i).optString("id"));
            mix.setName(items.optJSONObject(i).optString("name"));
            mix.setDescription(items.optJSONObject(i).optString("description"));
            found.add(mix);
        }
        MixDataSet set = new MixDataSet();
        set.setMixes(found.toArray(new Mix[0]));
        return set;
    }

    private static ToggleStatus toggle(Set<String> set, String id) {
        ToggleStatus status = new ToggleStatus();
        if (set.remove(id)) {
            status.setStatus(0);
        } else {
            set.add(id);
            status.setStatus(1);
        }
        return status;
    }

    // region natives

    @Implementation
    protected static void loginNative(String userName, String password, SoundMachineException exception) {
        if (!account().optString("username").equalsIgnoreCase(userName)) {
            fail(exception, 400, "INVALID_USER", "There is no account with this user name.");
        } else if (!account().optString("password").equals(password)) {
            fail(exception, 400, "INCORRECT_PASSWORD", "The password is incorrect.");
        } else {
            signedIn = true;
        }
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
    }

    @Implementation
    protected static AccountDetails getAccountDetailsNative(SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        AccountDetails details = new AccountDetails();
        details.setUsername(account().optString("username"));
        details.setName(account().optString("name"));
        details.setEmail(account().optString("email"));
        details.setAutoplayId(account().optString("autoplayId"));
        details.setAutoplayType(account().optString("autoplayType"));
        return details;
    }

    @Implementation
    protected static void resetPasswordNative(String email, SoundMachineException exception) {
        if (!account().optString("email").equalsIgnoreCase(email)) {
            fail(exception, 400, "INVALID_EMAIL", "There is no account with this address.");
            return;
        }
        passwordMails.add(email);
    }

    @Implementation
    protected static GenreDataSet getGenresNative(SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<Genre> genres = new ArrayList<>();
        JSONArray items = data().optJSONArray("genres");
        for (int i = 0; i < items.length(); i++) {
            Genre genre = new Genre();
            genre.setId(items.optJSONObject(i).optString("id"));
            genre.setName(items.optJSONObject(i).optString("name"));
            genres.add(genre);
        }
        GenreDataSet set = new GenreDataSet();
        set.setGenres(genres.toArray(new Genre[0]));
        return set;
    }

    @Implementation
    protected static PlaylistDataSet getPlaylistsNative(SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(playlists(null));
        return set;
    }

    @Implementation
    protected static PlaylistDataSet getPlaylistsByGenreIdNative(String id, SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        PlaylistDataSet set = new PlaylistDataSet();
        set.setPlaylists(playlists(id));
        return set;
    }

    @Implementation
    protected static MixDataSet getMixesNative(SoundMachineException exception) {
        return checkSignedIn(exception) ? mixes("mixes") : null;
    }

    @Implementation
    protected static MixDataSet getSchedulesNative(SoundMachineException exception) {
        return checkSignedIn(exception) ? mixes("schedules") : null;
    }

    @Implementation
    protected static MessageIdDataSet getTimedMessageNative(SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        JSONArray items = data().optJSONArray("messages");
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.optJSONObject(i).optString("id"));
        }
        MessageIdDataSet set = new MessageIdDataSet();
        set.setMessageIds(ids.toArray(new String[0]));
        return set;
    }

    /** Playback is allowed while the subscription is active. */
    @Implementation
    protected static boolean validatePlaybackNative(SoundMachineException exception) {
        return checkSignedIn(exception) && subscribed();
    }

    /** True while skips are left this hour. */
    @Implementation
    protected static boolean validateSkipNative(SoundMachineException exception) {
        return checkSignedIn(exception) && skips < account().optInt("skipsPerHour");
    }

    /** Counts a skip of the song; answers the skips left. */
    @Implementation
    protected static int requestSkipNative(String songId, SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return 0;
        }
        skips++;
        return Math.max(0, account().optInt("skipsPerHour") - skips);
    }

    /**
     * The next song of the playlist, mix or schedule (or the timed message), skipping blocked
     * songs. Refused with VALIDATION_FAILED while the subscription has lapsed.
     */
    @Implementation
    protected static PlaybackMetaData getPlaybackUrlNative(String contentId, int audioFormat, SoundMachineException exception) {
        if (!checkSignedIn(exception)) {
            return null;
        }
        if (!subscribed()) {
            fail(exception, 404, "VALIDATION_FAILED", "The subscription of this account has expired.");
            return null;
        }
        PlaybackMetaData metaData = new PlaybackMetaData();
        metaData.setPlayInstanceAccessKey("play-" + (++nextInstance));
        if (audioFormat == SoundMachineItemType.MESSAGE.ordinal()) {
            JSONObject message = find("messages", contentId);
            metaData.setId(contentId);
            metaData.setTitle(message != null ? message.optString("title") : "");
            metaData.setDuration(message != null ? message.optInt("duration") : 0);
            metaData.setMessage(true);
            metaData.setMp3(true);
            metaData.setPlaybackUrlMp3(AudioStreamServer.url("/soundmachine/messages/" + contentId + ".mp3"));
            return metaData;
        }
        JSONObject item = null;
        for (String list : new String[]{"playlists", "mixes", "schedules"}) {
            item = item != null ? item : find(list, contentId);
        }
        if (item == null) {
            fail(exception, 404, "NOT_FOUND", "No such station.");
            return null;
        }
        JSONArray tracks = item.optJSONArray("tracks");
        int position = positions.containsKey(contentId) ? positions.get(contentId) : 0;
        JSONObject song = null;
        for (int i = 0; i < tracks.length() && song == null; i++) {
            String id = tracks.optString((position + i) % tracks.length());
            if (!blocked.contains(id)) {
                song = find("songs", id);
                positions.put(contentId, position + i + 1);
            }
        }
        if (song == null) {
            fail(exception, 404, "NO_CONTENT", "Every song of this station is blocked.");
            return null;
        }
        metaData.setId(song.optString("id"));
        metaData.setTitle(song.optString("title"));
        metaData.setArtist(song.optString("artist"));
        metaData.setAlbum(song.optString("album"));
        metaData.setDuration(song.optInt("duration"));
        metaData.setLike(liked.contains(song.optString("id")));
        metaData.setMp3(true);
        metaData.setPlaybackUrlMp3(AudioStreamServer.url("/soundmachine/" + song.optString("id") + ".mp3"));
        ToggleStatus like = new ToggleStatus();
        like.setStatus(liked.contains(song.optString("id")) ? 1 : 0);
        ToggleStatus block = new ToggleStatus();
        block.setStatus(0);
        metaData.setToggleLikeStatus(like);
        metaData.setToggleBlockStatus(block);
        return metaData;
    }

    @Implementation
    protected static ToggleStatus toggleLikedSongNative(String songId, SoundMachineException exception) {
        return checkSignedIn(exception) ? toggle(liked, songId) : null;
    }

    @Implementation
    protected static ToggleStatus toggleBlockedSongNative(String songId, SoundMachineException exception) {
        return checkSignedIn(exception) ? toggle(blocked, songId) : null;
    }

    @Implementation
    protected static void logProgressPercentNative(String sessionToken, int percent, SoundMachineException exception) {
        if (checkSignedIn(exception)) {
            progress.add(sessionToken + ":" + percent);
        }
    }

    // endregion
}
