/*
 * Wraps a QQ sign-in and the music service's HTTP API for the rest of the package. The constructor
 * restores a saved session from a private preferences file into the Tencent instance; Credentials
 * writes to the same file, and logout clears it. Each music method builds a URL with
 * config.buildUrl, fetches it through QqMusicFetcher and hands the response to QQMusicParser; the
 * account and station calls also add the current open id and access token. fetchUserInfo, by
 * contrast, makes its request on a thread of its own and reports through listeners.
 */
package com.solrovia.playfi.qqmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * QQ Music's client: signs in through the Tencent open SDK (LoginListener stores the open id and
 * token), asks the QQ user info API for the nickname (UserInfoListener), and makes the music
 * requests through QqMusicFetcher, mapped to results by QQMusicParser. Request URLs come from
 * QqMusicConfig.
 */
class QqMusicClient {
    /**
     * The preferences file shared by Credentials and the constructor's restore; both use the keys
     * access_token, openid, expires_in and saved_at.
     */
    private static final String PREFS = "qqmusic_credentials";

    /**
     * Holds the live session; the open id and token are read from it each time a request is built,
     * not cached here.
     */
    final Tencent tencent;
    final Credentials credentials;
    QqMusicListener listener;
    private final QqMusicConfig config;
    private final QqMusicFetcher fetcher = new QqMusicFetcher();
    private final QQMusicParser parser = new QQMusicParser();
    /**
     * saveUserInfo replaces it wholesale and logout resets it, so getNickname returns null until
     * some user info has been saved.
     */
    private HashMap<String, String> userInfo = new HashMap<>();

    /**
     * The sign-in's token, open id and lifetime, kept across runs.
     */
    static class Credentials {
        private final SharedPreferences prefs;

        Credentials(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        void saveAccessToken(String token) {
            prefs.edit().putString("access_token", token).apply();
        }

        void saveOpenId(String openId) {
            prefs.edit().putString("openid", openId).apply();
        }

        void saveExpiresIn(String expiresIn) {
            // saved_at is stamped with the same write, because the constructor subtracts the time
            // elapsed since then from expires_in.
            prefs.edit().putString("expires_in", expiresIn).putLong("saved_at", System.currentTimeMillis()).apply();
        }

        void clear() {
            // Removes every key, so the next construction finds no token and restores nothing.
            prefs.edit().clear().apply();
        }
    }

    QqMusicClient(QqMusicConfig config, Context context) {
        this.config = config;
        this.tencent = Tencent.createInstance(config.getAppId(), context);
        this.credentials = new Credentials(context);
        // The same file as Credentials, read directly here.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A session is restored only when a token was saved.
        if (prefs.getString("access_token", null) != null) {
            // The stored lifetime counts from when it was saved.
            long left = 0;
            try {
                // expires_in is in seconds and the elapsed time in milliseconds, hence the
                // division: 7776000 saved, with 3600000 ms elapsed, gives 7776000 - 3600 = 7772400
                // seconds left. A non-numeric expires_in leaves left at 0.
                left = Long.parseLong(prefs.getString("expires_in", "0"))
                        - (System.currentTimeMillis() - prefs.getLong("saved_at", 0)) / 1000;
            } catch (NumberFormatException ignored) {
            }
            tencent.setOpenId(prefs.getString("openid", null));
            // Math.max turns an already-expired, negative figure into "0" rather than passing a
            // negative lifetime.
            tencent.setAccessToken(prefs.getString("access_token", null), String.valueOf(Math.max(left, 0)));
        }
    }

    void setListener(QqMusicListener listener) {
        this.listener = listener;
    }

    void setCallback(QqMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the SDK sign-in with the "all" scope; each call makes a new LoginListener bound to
     * this client.
     */
    void login(Activity activity, int from) {
        tencent.login(activity, "all", new LoginListener(this));
    }

    /**
     * Hands a returned sign-in intent to a new LoginListener, the same kind that login registers.
     */
    void handleLoginResult(Intent intent) {
        Tencent.handleResultData(intent, new LoginListener(this));
    }

    /**
     * Both must hold: a valid SDK session with no open id counts as signed out.
     */
    boolean checkLoggedIn() {
        return tencent.isSessionValid() && tencent.getOpenId() != null;
    }

    boolean isLoggedIn() {
        return checkLoggedIn();
    }

    String getOpenId() {
        return tencent.getOpenId();
    }

    String getNickname() {
        return userInfo.get("nickname");
    }

    /**
     * A null map is ignored and the previous info kept; otherwise the given map itself is stored,
     * not a copy.
     */
    void saveUserInfo(HashMap<String, String> params) {
        if (params != null) {
            userInfo = params;
        }
    }

    /**
     * Ends the SDK session, wipes the stored credentials and forgets the nickname, in that order.
     */
    void logout() {
        tencent.logout();
        credentials.clear();
        userInfo = new HashMap<>();
    }

    /**
     * Asks the QQ user info API for the signed-in user; UserInfoListener reports the nickname and
     * pictures to the listener and the station songs to the callback.
     */
    void fetchUserInfo(ArtistSongsCallback callback) {
        // One listener for this request, bound to this client and the given callback.
        final UserInfoListener userInfoListener = new UserInfoListener(this, callback);
        // The token and open id are read here, on the calling thread, before the request thread
        // starts.
        final String url = config.getGraphUrl() + "user/get_user_info?access_token=" + tencent.getAccessToken()
                + "&oauth_consumer_key=" + config.getAppId() + "&openid=" + tencent.getOpenId();
        // A network request, so it runs off the calling (UI) thread; the listeners post their results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the fetch and the JSON parse run inside the try, so a failed request
                    // and a malformed body both take the error path.
                    JSONObject json = new JSONObject(QqMusicFetcher.fetchResponse(new java.net.URL(url)));
                    userInfoListener.onComplete(json);
                } catch (Exception e) {
                    // Every failure becomes a UiError with code -1; String.valueOf turns a null
                    // message into "null".
                    userInfoListener.onError(new com.tencent.tauth.UiError(-1, String.valueOf(e.getMessage()), null));
                }
            }
        }, "QQMusicUserInfo").start();
    }

    /**
     * The song, artist, recommendation, search and station methods below all follow this shape:
     * build the URL, fetch it, parse it, and let a QqMusicException pass to the caller.
     */
    SongInfo getSongInfo(String songId) throws QqMusicException {
        return parser.parseSong(fetcher.getSongInfo(config.buildUrl("song_info", "song_id", songId,
                "openid", getOpenId(), "access_token", tencent.getAccessToken())));
    }

    ArtistsInfoResultSet getSingerList(int area, int sex, int genre, int index, int number, int order, String category) throws QqMusicException {
        return parser.parseArtistsInfo(fetcher.getSingerInfo(config.buildUrl("singer_list", "area", area, "sex", sex,
                "genre", genre, "index", index, "num", number, "order", order, "category", category)));
    }

    ArtistSongsResult getArtistSongs(String singerId, int page, int pageSize) throws QqMusicException {
        return parser.parseArtistSongs(fetcher.getSingerSongsInfo(config.buildUrl("singer_songs", "singer_id", singerId,
                "p", page, "n", pageSize)));
    }

    ArtistSongsResult getRecommendSongs(int recordType, int pageSize, int page) throws QqMusicException {
        return parser.parseSongRecommendations(fetcher.getRecommendedSongs(config.buildUrl("new_songs", "type", recordType,
                "p", page, "n", pageSize)));
    }

    ArtistSongsResult searchSongs(String key, int page, int pageSize, int index) throws QqMusicException {
        return parser.parseSearchResults(fetcher.getSearchResult(config.buildUrl("search", "w", key, "p", page,
                "n", pageSize, "index", index)));
    }

    ArtistSongsResult searchSmartBox(String key) throws QqMusicException {
        return parser.parseKeywords(fetcher.getSearchHints(config.buildUrl("smartbox", "key", key)));
    }

    StationInfoResultSet getStationList() throws QqMusicException {
        return parser.parseStations(fetcher.getStationList(config.buildUrl("station_list", "openid", getOpenId(),
                "access_token", tencent.getAccessToken())));
    }

    ArtistSongsResult getStationSongs(int dirId) throws QqMusicException {
        return parser.parseStationSongs(fetcher.getStationSongs(config.buildUrl("station_songs", "dir_id", dirId,
                "openid", getOpenId(), "access_token", tencent.getAccessToken())));
    }

    /**
     * True only when the status map's ret is the string "0"; any other value, or no ret at all,
     * gives false.
     */
    boolean addSongToStation(String songId) throws QqMusicException {
        return "0".equals(fetcher.parseStatus(config.buildUrl("station_add", "song_id", songId, "openid", getOpenId(),
                "access_token", tencent.getAccessToken())).get("ret"));
    }

    /**
     * The same ret check as addSongToStation.
     */
    boolean deleteStationSong(String songId) throws QqMusicException {
        return "0".equals(fetcher.parseStatus(config.buildUrl("station_delete", "song_id", songId, "openid", getOpenId(),
                "access_token", tencent.getAccessToken())).get("ret"));
    }

    /**
     * The stream URL of a song at the given quality (1 standard, 4 high), from the music API.
     */
    String getAudioSourceUrlPermanently(String songId, int quality) {
        // Only builds the URL, and nothing is fetched, so it throws no QqMusicException; the token
        // inside is the one current at this call.
        return config.buildUrl("song_stream", "song_id", songId, "quality", quality, "openid", getOpenId(),
                "access_token", tencent.getAccessToken());
    }
}
