/*
 * Wraps the Deezer 2.0 web API. Most package-private methods build a request URL that carries the
 * access token in its query, optionally fill a Bundle of form parameters, pass both to
 * executeRequest, and turn the returned JSON text into model objects or a boolean. executeRequest
 * maps the URL through DeezerConfig and opens an HTTP or HTTPS connection. It follows at most one
 * redirect and maps HTTP status codes and JSON error bodies to DeezerException codes. On an
 * expired token or a failed request it logs in again, swaps the token in the URL and retries once.
 * The favorites getters keep a checksum cache per URL and fall back to it when the server reports
 * no change. Login and token replacement share one lock object.
 */
package com.solrovia.playfi.sdk.deezer;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.CertTrustManager;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.deezer.models.User;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Deezer SDK internal methods. External entities should not have direct access to this class. These internal
 * methods are called on by the corresponding public classes to fulfill their packaged SDK requests.
 */
class DeezerApi {

    /**
     * Serializes calls to login and the re-login-and-replace-token step in executeRequest, so
     * concurrent requests that hit an expired token log in one at a time. Java monitors are
     * reentrant, so login can take this lock while replaceAccessToken already holds it.
     */
    private final Object lock = new Object();

    /**
     * Set to true under the lock just before a token replacement, and set back to false by
     * replaceAccessToken once a new token has been saved.
     */
    private boolean loggingIn = false;

    /**
     * Returns the charset named in the connection's Content-Type header, falling back to UTF-8
     * when the header has no non-empty charset parameter. A null connection is rejected with
     * IllegalArgumentException.
     */
    private String getCharset(URLConnection conn) {
        if (conn == null) {
            throw new IllegalArgumentException("URLConnection should not be null");
        }
        String charset = null;
        // Splits the header on ';' and trims each part. For "application/json; charset=utf-8" the
        // second part yields "utf-8". If several charset parameters appear, the last one wins. The
        // prefix is matched case-insensitively, but the value keeps its original case.
        for (String param : conn.getContentType().split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                charset = param.substring("charset=".length());
            }
        }
        if (charset == null || "".equals(charset)) {
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * Open a new HttpConnection with specified read and connection timeout values
     * @param urlString The URL String that needs to be opened for connection
     * @return HttpUrlConnection instance which will need to be cast into HttpsUrlConnection for secure URL's
     * @throws IOException
     */
    private HttpURLConnection openHttpConnection(String urlString) throws IOException {
        // Plain-HTTP connection with 20-second connect and read timeouts.
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        // Redirects are not followed automatically, so executeRequest sees 301/302 itself and
        // follows a single Location by hand.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    /**
     * Open a new HttpsConnection with specified read and connection timeout values
     * @param urlString The URL String that needs to be opened for connection
     * @return HttpsUrlConnection instance
     * @throws java.io.IOException
     */
    private HttpsURLConnection openHttpsConnection(String urlString) throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        // Same timeouts and redirect setting as openHttpConnection. It also uses the default
        // hostname verifier and a socket factory from a fresh TLS context built for each
        // connection.
        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setInstanceFollowRedirects(false);
        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        SSLContext context = SSLContext.getInstance("TLS");
        // CertTrustManager is the only trust manager given to the context, so it alone decides
        // which server certificate chains are accepted on these connections.
        context.init(null, new TrustManager[] {new CertTrustManager() }, new SecureRandom());

        conn.setSSLSocketFactory(context.getSocketFactory());
        return conn;
    }

    /**
     * Convert a string of hex data into a byte array.
     */
    private byte[] hexStringToBytes(String s) {
        // Parses two hex digits per byte, so "0aff" gives {0x0a, (byte) 0xff}. A null string gives
        // an empty array. On an odd length or a non-hex pair, the exception is printed and the
        // bytes decoded before it are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int i = 0;
            while (s != null && i < s.length()) {
                int val = Integer.parseInt(s.substring(i, i + 2), 16);
                // byteValue narrows the parsed 0..255 value to a signed byte, so 255 is stored as
                // -1 with the same bit pattern.
                baos.write(Integer.valueOf(val).byteValue());
                i += 2;
            }
        } catch (Exception e) {
            System.err.println("Error converting hex string: " + e);
        }
        return baos.toByteArray();
    }

    /**
     * Helper function that iterates through the URL request and replaces the current access token parameter (if
     * present) with a new access token from this user that will be retrieved as a result of a login request to
     * Deezer.
     *
     * @param URL input Deezer URL request
     * @return the modified URL request with the correct access token
     */
    private String replaceAccessToken(String URL) {
        // First need to check for access token to replace
        String tempURL = URL;
        // The singleton returns the username and writes the stored credential into this reference;
        // that credential is passed to login as the password. Nothing is replaced and no login
        // happens unless both are non-blank.
        AtomicReference<String> sessionReference = new AtomicReference<String>();
        String username = PlayFiDeezerSingleton.getInstance().getUsernameAndPassword(sessionReference);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(username) && org.apache.commons.lang3.StringUtils.isNotBlank(sessionReference.get())) {
            DeezerLog.log("sdk.deezer", "Replacing access token in URL");
            int startIndex = -1;
            // "&access_token=" is tried first, and the URLs built in this class use
            // "?&access_token=", so they take this branch. Adding 14, the length of either marker,
            // moves startIndex to the first character of the token value.
            if (URL.contains("&access_token=")) {
                startIndex = URL.indexOf("&access_token=");
                startIndex = startIndex + 14;
            } else if (URL.contains("?access_token=")) {
                startIndex = URL.indexOf("?access_token=");
                startIndex = startIndex + 14;
            }

            if (startIndex != -1) {
                // The token ends at the next '&' or at the end of the URL. For
                // "...?&access_token=abc&index=0" this yields "abc". A URL without an access_token
                // parameter is returned unchanged.
                int endIndex = URL.indexOf("&", startIndex);

                String oldAccessToken;
                // access token is at the end here
                if (endIndex == -1) {
                    oldAccessToken = URL.substring(startIndex);
                } else {
                    oldAccessToken = URL.substring(startIndex, endIndex);
                }

                // A DeezerException from login propagates to executeRequest's caller. The new
                // session is saved before the URL is changed, so later requests built from the
                // stored session also get the new token.
                LoginData loginData = login(username, sessionReference.get());
                if (loginData.getAccessToken() != null) {
                    PlayFiDeezerSingleton.getInstance().saveSession(loginData);
                    loggingIn = false;
                    DeezerLog.log("sdk.deezer", "Replacing access token");
                    // String.replace swaps every occurrence of the old token text in the URL, not
                    // only the parameter value.
                    tempURL = tempURL.replace(oldAccessToken, loginData.getAccessToken());
                }
            }
        }

        return tempURL;
    }

    /**
     * POSTs the title as a form field to the user's playlists and parses the reply as a Playlist.
     * The output and request_method entries are also sent in the body, because buildQueryString
     * encodes every string entry of the Bundle.
     */
    Playlist createPlaylist(String accessToken, String title) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("title", title);
        params.putString("output", "json");
        params.putString("request_method", "POST");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/playlists" + contentToAppend +
                accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - createNewPlaylist() response : " + responseString);
        return DeezerJson.parseObject(Playlist.class, responseString);
    }

    /**
     * The error is reported through the DeezerException passed in, which is thrown only when an
     * error enum has been set in it. On success the method returns normally with no value.
     */
    void storeSession(String username, String accessToken) {
        DeezerException mLoginError = new DeezerException();
        PlayFiDeezerSDKJNI.initialize(username, accessToken, mLoginError);
        if (mLoginError.getErrorEnum() != null) {
            throw mLoginError;
        }
    }

    /**
     * Serialized on the shared lock, so only one login runs at a time. A failure is reported by
     * filling loginException, which is thrown instead of returning the LoginData.
     */
    LoginData login(String username, String password) {
        synchronized (lock) {
            DeezerException loginException = new DeezerException();
            LoginData loginData = PlayFiDeezerSDKJNI.login(username, password, loginException);
            if (loginException.getErrorEnum() != null) {
                throw loginException;
            }
            return loginData;
        }
    }

    /**
     * Sends a DELETE with the track id in the query string; there is no request body.
     */
    boolean removeTrackFromFavorites(long trackID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("request_method", "DELETE");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/tracks" + contentToAppend +
                accessToken + "&track_id=" + trackID, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - removeTrackFromFavorite() response : " + responseString);
        // parseBoolean gives true only for the text "true", ignoring case. A body of exactly
        // "false" never gets here, because executeRequest turns it into an exception. So false
        // here means some other, non-boolean reply.
        return Boolean.parseBoolean(responseString);
    }

    /**
     * POSTs radio_id as a form field and reports success only when the reply body is "true".
     */
    boolean addRadioToFavorites(long radioId,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("radio_id", (radioId + ""));
        params.putString("output", "json");
        params.putString("request_method", "POST");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/radios" + contentToAppend +
                accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - addArtistToFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * Sends a DELETE for the playlist resource itself; the reply is read as a boolean in the same
     * way as the other edit calls.
     */
    boolean deletePlaylist2(long playlistID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("request_method", "DELETE");
        String responseString = executeRequest("http://api.deezer.com/2.0/playlist/" + playlistID +
                contentToAppend + accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - deletePlaylist() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * The offset and limit given by the caller are recorded as-is. A blank body leaves tracks,
     * total and checksum unset rather than failing. Total and checksum are read from the same JSON
     * text as the list.
     */
    private TrackDataSet parseTrackDataSet(String jsonString, int offset, int limit) {
        TrackDataSet trackDataSet = new TrackDataSet();
        trackDataSet.setLimit(limit);
        trackDataSet.setOffset(offset);
        if (!cz.msebera.android.httpclient.util.TextUtils.isBlank(jsonString)) {
            List<Track> tracks = DeezerJson.parseList(Track.class, jsonString);
            trackDataSet.setTracks(tracks);
            trackDataSet.setTotal(DeezerJson.getTotal(jsonString));
            trackDataSet.setChecksum(DeezerJson.getChecksum(jsonString));
        }

        return trackDataSet;
    }

    /**
     * For playlist 5 and track 9 the URL becomes ".../playlist/5/tracks?&access_token=T&songs=9",
     * sent as a DELETE with no body.
     */
    boolean removeTrackFromPlaylist(long trackID, long playlistID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        String contentToAppendPlaylistId = "/tracks";
        String contentToAppendTracksId = "&songs=";
        params.putString("request_method", "DELETE");
        String responseString = executeRequest("http://api.deezer.com/2.0/playlist/" + playlistID +
                contentToAppendPlaylistId + contentToAppend + accessToken + contentToAppendTracksId +
                trackID, params);

        return Boolean.parseBoolean(responseString);
    }

    /**
     * POSTs track_id as a form field to the user's favorite tracks.
     */
    boolean addTrackToFavorites(long trackId,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("track_id", (trackId + ""));
        params.putString("output", "json");
        params.putString("request_method", "POST");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/tracks" + contentToAppend +
                accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - addTrackToFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * DELETE with artist_id in the query string; the reply is read as a boolean.
     */
    boolean removeArtistFromFavorites(long artistID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        String contentToAppendArtistTwo = "&artist_id=";
        params.putString("request_method", "DELETE");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/artists" + contentToAppend +
                accessToken + contentToAppendArtistTwo + artistID, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - removeArtistFromFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * Ends the session held by the SDK layer; no HTTP request is made here.
     */
    void clearSession() {
        PlayFiDeezerSDKJNI.logout();
    }

    /**
     * DELETE with album_id in the query string.
     */
    boolean removeAlbumFromFavorites(long albumID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        String contentToAppendAlbumTwo = "&album_id=";
        params.putString("request_method", "DELETE");
        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/albums" + contentToAppend +
                accessToken + contentToAppendAlbumTwo + albumID, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - removeAlbumFromFavorite() response : " + responseString);

        return Boolean.parseBoolean(responseString);
    }

    /**
     * Encodes every string entry of the Bundle as key=value pairs joined by '&', in the Bundle's
     * key order. A null Bundle gives "". Entries with a null key or a null or non-string value are
     * skipped, because getString returns null for them.
     */
    private String buildQueryString(Bundle parameters) throws UnsupportedEncodingException {
        if (parameters == null)
            return "";

        // Decode the access token so that it is not encoded twice
        if (parameters.containsKey("access_token")) {
            // The stored access token is URL-decoded and written back into the caller's Bundle
            // before encoding, so a token that arrived already encoded is not encoded a second
            // time.
            parameters.putString("access_token", URLDecoder.decode(parameters.getString("access_token"), "UTF-8"));
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (key == null || parameters.getString(key) == null)
                continue;
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            // URLEncoder produces form encoding: {title="My list"} becomes "title=My+list".
            sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Same pattern as parseTrackDataSet. A blank body yields a data set with only offset and limit
     * filled in.
     */
    private AlbumDataSet parseAlbumDataSet(String jsonString, int offset, int limit) {

        AlbumDataSet albumDataSet = new AlbumDataSet();
        albumDataSet.setLimit(limit);
        albumDataSet.setOffset(offset);

        if (!cz.msebera.android.httpclient.util.TextUtils.isBlank(jsonString)) {
            List<Album> albums = DeezerJson.parseList(Album.class, jsonString);
            albumDataSet.setAlbums(albums);
            albumDataSet.setTotal(DeezerJson.getTotal(jsonString));
            albumDataSet.setChecksum(DeezerJson.getChecksum(jsonString));
        }

        return albumDataSet;
    }

    /**
     * POSTs artist_id as a form field to the user's favorite artists.
     */
    boolean addArtistToFavorites(long artistId,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("artist_id", (artistId + ""));
        params.putString("output", "json");
        params.putString("request_method", "POST");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/artists" + contentToAppend +
                accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - addArtistToFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * The query text is form-encoded; index and limit are sent as paging parameters and also
     * recorded on the result as offset and limit.
     */
    TrackDataSet searchTracks(String accessToken, String userSearchQuery, int index, int limit) {
        final String searchRequest = "http://api.deezer.com/2.0/search/track/?q=" + urlEncode(userSearchQuery) +
                                                "&index=" + index + "&limit=" + limit +
                                                "&access_token=" + accessToken;

        String responseString = executeRequest(searchRequest, (Bundle) null);
        return parseTrackDataSet(responseString, index, limit);
    }

    /**
     * Builds a PlaylistDataSet from a paged list reply; list, total and checksum are set only for
     * a non-blank body.
     */
    private PlaylistDataSet parsePlaylistDataSet(String jsonString, int offset, int limit) {

        PlaylistDataSet playlistDataSet = new PlaylistDataSet();
        playlistDataSet.setLimit(limit);
        playlistDataSet.setOffset(offset);

        if (!cz.msebera.android.httpclient.util.TextUtils.isBlank(jsonString)) {
            List<Playlist> playlists = DeezerJson.parseList(Playlist.class, jsonString);
            playlistDataSet.setPlaylists(playlists);
            playlistDataSet.setTotal(DeezerJson.getTotal(jsonString));
            playlistDataSet.setChecksum(DeezerJson.getChecksum(jsonString));
        }

        return playlistDataSet;
    }

    /**
     * Builds an ArtistDataSet from a paged list reply; list, total and checksum are set only for a
     * non-blank body.
     */
    private ArtistDataSet parseArtistDataSet(String jsonString, int offset, int limit) {
        ArtistDataSet artistDataSet = new ArtistDataSet();
        artistDataSet.setLimit(limit);
        artistDataSet.setOffset(offset);

        if (!cz.msebera.android.httpclient.util.TextUtils.isBlank(jsonString)) {
            List<Artist> artists = DeezerJson.parseList(Artist.class, jsonString);
            artistDataSet.setArtists(artists);
            artistDataSet.setTotal(DeezerJson.getTotal(jsonString));
            artistDataSet.setChecksum(DeezerJson.getChecksum(jsonString));
        }

        return artistDataSet;
    }

    /**
     * Form-encodes a search query as UTF-8. If the encoding is unsupported, the stack trace is
     * printed and "" is returned.
     */
    private String urlEncode(String userSearchQuery) {
        String encodedUserSearchQuery = "";

        try {
            encodedUserSearchQuery = URLEncoder.encode(userSearchQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedUserSearchQuery;
    }

    /**
     * Pages through artists related to the given artist.
     */
    ArtistDataSet getRelatedArtists(String accessToken, long artistId, int index, int limit) {
        final String favArtistsRequestUrl = "http://api.deezer.com/2.0/artist/" + artistId +
                "/related?&index=" + index + "&limit=" + limit + "&access_token=" + accessToken;

        String favArtistsResponse = executeRequest(favArtistsRequestUrl, (Bundle) null);
        return parseArtistDataSet(favArtistsResponse, index, limit);
    }

    /**
     * Unlike the other favorites getters, this one is synchronized on the instance. With a null
     * cache it makes no request and returns an empty TrackDataSet.
     */
    synchronized TrackDataSet getFavoriteTracks(String accessToken, int index, int limit,
                                                DeezerCache dataCache)
            throws DeezerException {
        // This URL, without token or checksum, is the cache key, so cached data stays reachable
        // after the token changes.
        final String favTracksRequestUrl = "http://api.deezer.com/2.0/user/me/tracks?&index=" + index + "&limit=" + limit;
        TrackDataSet favTrackDataSet = new TrackDataSet();
        if (dataCache != null) {
            DeezerLog.log("sdk.deezer", "getFavoriteTracks: check base url = " + favTracksRequestUrl);
            String getCheckSum = dataCache.getChecksum(favTracksRequestUrl);
            DeezerLog.log("sdk.deezer", "getFavoriteTracks: getCheckSum = " + getCheckSum);

            // When a checksum is cached it is sent with the request, which lets the server answer
            // 304; executeRequest turns that into PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED.
            String favTracksRequestWithCheckSum = favTracksRequestUrl + "&access_token=" + accessToken;
            if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(getCheckSum)) {
                favTracksRequestWithCheckSum += "&checksum=" + getCheckSum;
            }

            String favTracksResponse;
            try {
                favTracksResponse = executeRequest(favTracksRequestWithCheckSum,(Bundle) null);
            } catch (DeezerException e) {
                // Both "not modified" and an unreadable or error JSON reply return the cached data
                // set for this page. Any other error is rethrown.
                if(e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED
                        || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                    //Data has not been modified (304 from Deezer) or could not be read: use the stored data
                    return (TrackDataSet) dataCache.getLocallyStoredData(favTracksRequestUrl,
                            DeezerDataSetType.TRACKDATASET.ordinal());
                } else {
                    e.printStackTrace();
                    throw e;
                }
            }

            favTrackDataSet = parseTrackDataSet(favTracksResponse, index, limit);
            // Only a non-empty page is stored, so an empty reply leaves the previously cached page
            // and checksum in place.
            if(favTrackDataSet != null && favTrackDataSet.getTracks() != null && favTrackDataSet.getTracks().size() > 0) {
                DeezerLog.log("sdk.deezer", "getFavoriteArtists: first time ... storeDataLocally CheckSum = " + favTrackDataSet.getChecksum());
                dataCache.storeDataLocally(favTracksRequestUrl, favTrackDataSet.getChecksum(), favTrackDataSet);
            }
        }
        return favTrackDataSet;
    }

    boolean removeRadioFromFavorites(long radioID,String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";
        params.putString("request_method", "DELETE");

        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/radios" + contentToAppend +
                accessToken + "&radio_id=" + radioID, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - removeArtistFromFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * Entry point for a first attempt; the three-argument form allows at most one retry.
     */
    private String executeRequest(String inputRequestURL, Bundle parameters) {
        return executeRequest(inputRequestURL, parameters, false);
    }

    /**
     * Sends one request and returns the response body text, throwing DeezerException for HTTP,
     * JSON and network failures. When a token error is reported or the request fails on the first
     * try, it replaces the token and recurses once with retried set to true, which bounds the
     * retries to one.
     */
    private String executeRequest(String inputRequestURL, Bundle parameters, boolean retried) {
        String responseStr = "";
        // The scheme of the mapped URL, not of the input, decides between the HTTPS and plain-HTTP
        // connection below.
        String requestURL = DeezerConfig.toApiUrl(inputRequestURL);
        DeezerException requestError;
        try {
            try {
                HttpURLConnection conn = null;

                // Bundle parameters are applied only in the plain-HTTP branch. An HTTPS connection
                // is sent with its default method and no body.
                if (requestURL.startsWith("https://")) {
                    conn = openHttpsConnection(requestURL);
                } else {
                    conn = openHttpConnection(requestURL);
                    if (parameters != null) {
                        String requestMethod = parameters.getString("request_method");
                        // For POST, the form-encoded Bundle is written as the request body.
                        // Writing to the output stream sends the request, so this must happen
                        // before getResponseCode.
                        if (requestMethod != null && requestMethod.contentEquals("POST")) {
                            //Do this operation if you need to POST some parameters to server.
                            conn.setDoOutput(true);
                            conn.setRequestMethod("POST");
                            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                            DeezerLog.log("sdk.deezer", "bundled params : " + buildQueryString(parameters));
                            out.write(buildQueryString(parameters));
                            out.close();

                        }
                        else if (requestMethod != null && requestMethod.contentEquals("DELETE")) {
                            conn.setRequestMethod("DELETE");
                        }
                    }
                }

                int responseCode = conn.getResponseCode();
                // Status mapping: 403 becomes PLAYFI_DEEZER_REQ_ERROR_FAILED, which later triggers
                // a re-login retry, and 304 becomes NOT_MODIFIED. A 301 or 302 with a non-blank
                // Location is followed once. Any other non-200 status becomes
                // LIBCURLE_COULDNT_RESOLVE_HOST.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        throw new DeezerException(DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED);
                    } else if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        //Data has not been modified (304 from Deezer)
                        throw new DeezerException(DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED);
                    } else if ((conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                            || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
                            && (conn.getHeaderField("Location") != null
                            && !org.apache.commons.lang3.StringUtils.isBlank(conn.getHeaderField("Location")))) {

                        // Follow a single redirect
                        requestURL = conn.getHeaderField("Location");
                        // The redirect target is opened as a new connection with its default
                        // method and no body. A 403 there maps to REQ_ERROR_FAILED, and any other
                        // non-200 status, including a further redirect, maps to
                        // COULDNT_RESOLVE_HOST.
                        conn.disconnect();
                        if (requestURL.startsWith("https://")) {
                            conn = openHttpsConnection(requestURL);
                        } else {
                            conn = openHttpConnection(requestURL);
                        }

                        if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                            throw new DeezerException(DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED);
                        } else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new DeezerException(DeezerError.LIBCURLE_COULDNT_RESOLVE_HOST);
                        }

                    } else {
                        throw new DeezerException(DeezerError.LIBCURLE_COULDNT_RESOLVE_HOST);
                    }
                }
                try {
                    // If getInputStream raises FileNotFoundException, the body is read from the
                    // error stream instead, using the same charset lookup.
                    responseStr = readStream(conn.getInputStream(), getCharset(conn));
                } catch (FileNotFoundException e) {
                    responseStr = readStream(conn.getErrorStream(), getCharset(conn));
                }
                conn.disconnect();

                try
                {
                    // A body of exactly "false", ignoring surrounding whitespace, is treated as a
                    // failed request, so the caller gets the re-login retry path below rather than
                    // a false result.
                    if (responseStr.trim().equals("false")) {
                        throw new DeezerException(DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED);
                    }
                    else if (responseStr.trim().equals("false")) {
                        return responseStr;
                    }
                    else if (!responseStr.startsWith("{\"error\":")) {
                        return responseStr;
                    }

                    JSONObject json = new JSONObject(responseStr);
                    if (json.has("error")) {
                        com.solrovia.playfi.sdk.deezer.models.Error error = DeezerJson.parseObject(com.solrovia.playfi.sdk.deezer.models.Error.class,
                                json.getJSONObject("error").toString());

                        // An error code equal to the invalid-token code means the token has
                        // expired. The first attempt re-logs in under the lock and retries with
                        // the new token; a retried request throws instead.
                        if (error.getCode() == DeezerError.PLAYFI_DEEZER_TOKEN_INVALID_ERROR.getCode()) {
                            // The access token has expired: log in again and retry the request
                            DeezerLog.log("sdk.deezer", " Re logging in Deezer as access token has expired.");

                            if (retried) {
                                throw new DeezerException(DeezerError.PLAYFI_DEEZER_TOKEN_INVALID_ERROR);
                            }
                            synchronized (lock) {
                                loggingIn = true;

                                requestURL = replaceAccessToken(requestURL);
                            }
                            // Passing true makes any further token or failure error on this
                            // request propagate instead of recursing again.
                            return executeRequest(requestURL, parameters, true);

                        } else {
                            // Other API error codes become PLAYFI_DEEZER_JSON_ERROR with the
                            // parsed Error attached. The favorites getters treat this code as a
                            // cue to serve cached data.
                            DeezerException deezerException = new DeezerException(DeezerError.PLAYFI_DEEZER_JSON_ERROR);
                            deezerException.setError(error);
                            throw deezerException;
                        }
                    }

                    if (json.has("error_code") || json.has("error_msg") || json.has("error_reason")) {
                        throw new DeezerException(DeezerError.PLAYFI_DEEZER_JSON_ERROR);
                    }

                    return responseStr;
                } catch (JSONException e) {
                    // A body that starts like an error object but is not valid JSON is reported as
                    // PLAYFI_DEEZER_JSON_ERROR.
                    throw new DeezerException(DeezerError.PLAYFI_DEEZER_JSON_ERROR);
                } catch (NumberFormatException e) {
                    throw new DeezerException(DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED);
                }

            } catch (DeezerException e) {
                //THIS CATCHING IS MAINLY DONE TO HANDLE SPECIFIC ERRORS (FOR INSTANCE INVALID ACCESS TOKEN)
                //SHOULD BE RETHROWN IF UNABLE TO HANDLE ERROR
                requestError = e;
            }
        } catch (UnknownHostException e) {
            // Network-level failures, such as an unknown host, SSL problems, connect or read
            // timeouts and socket errors, are reported as an operation timeout through
            // reportConnectionTimeout and are not retried.
            throw reportConnectionTimeout(e);
        } catch (SSLPeerUnverifiedException e) {
            throw reportConnectionTimeout(e);
        } catch (SSLProtocolException e) {
            throw reportConnectionTimeout(e);
        } catch (cz.msebera.android.httpclient.conn.ConnectTimeoutException e) {
            throw reportConnectionTimeout(e);
        } catch (SocketTimeoutException e) {
            throw reportConnectionTimeout(e);
        } catch (SocketException e) {
            throw reportConnectionTimeout(e);
        } catch(Exception e) {
            //EVERY OTHER KIND OF EXCEPTION WILL BE CONVERTED TO DEEZERERROR
            throw new DeezerException(e);
        }

        // Only PLAYFI_DEEZER_REQ_ERROR_FAILED on a first attempt leads to re-login and a retry;
        // every other captured error is rethrown. Example: a first 403 gives FAILED, the token is
        // replaced, and the request is retried; a second 403 is then thrown.
        if (retried || requestError.getErrorEnum() != DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED) {
            throw requestError;
        }
        // The URL passed here has already been mapped, and after a redirect it is the Location
        // URL, so the retry starts from that address.
        synchronized (lock) {
            loggingIn = true;
            requestURL = replaceAccessToken(requestURL);
        }
        return executeRequest(requestURL, parameters, true);
    }

    /**
     * Reports a failed connection as a Deezer timeout to the error manager and the player of the current zone.
     *
     * @param e the connection error
     * @return the timeout exception to throw
     */
    private DeezerException reportConnectionTimeout(IOException e) {
        // Prints the cause, records LIBCURLE_OPERATION_TIMEDOUT for the current zone in the error
        // manager and dispatches a zone command with no arguments to that zone's player. It
        // returns the exception for the caller to throw rather than throwing it.
        e.printStackTrace();

        DeezerLog.log("sdk.deezer", " DeezerAPI - DeezerGeneralErrorManagerSingleton set ERROR LIBCURLE_OPERATION_TIMEDOUT : ");

        // The zone comes from the session singleton and is used both for the stored error and for
        // the player command.
        ZoneId mZone = PlayFiDeezerSingleton.getInstance().getSession();
        DeezerErrorManager.getInstance().setError(DeezerError.LIBCURLE_OPERATION_TIMEDOUT, mZone);

        PlayerManager.getInstance().dispatchZoneCommand(mZone, 9932680, new Object[0]);
        return new DeezerException(DeezerError.LIBCURLE_OPERATION_TIMEDOUT);
    }

    /**
     * Pages through an editorial's releases as albums.
     */
    AlbumDataSet getEditorialReleases(String accessToken, long editorialId, int index, int limit) {
        final String editorialRequestUrl = "http://api.deezer.com/2.0/editorial/" + editorialId + "/releases?&index=" + index +
                "&limit=" + limit + "&access_token=" + accessToken;

        String editorialResponse = executeRequest(editorialRequestUrl, (Bundle) null);
        return parseAlbumDataSet(editorialResponse, index, limit);
    }

    /**
     * Pages through chart playlists for chart 0.
     */
    PlaylistDataSet getChartPlaylists(String accessToken, int index, int limit) {
        final String chartPlaylistRequestUrl = "http://api.deezer.com/2.0/chart/0/playlists?&index=" + index +
                "&limit=" + limit + "&access_token=" + accessToken;

        String chartPlaylistsResponse = executeRequest(chartPlaylistRequestUrl, (Bundle) null);
        return parsePlaylistDataSet(chartPlaylistsResponse, index, limit);
    }

    /**
     * Builds a RadioDataSet from a paged list reply; list, total and checksum are set only for a
     * non-blank body.
     */
    private RadioDataSet parseRadioDataSet(String jsonString, int offset, int limit) {

        RadioDataSet radioDataSet = new RadioDataSet();
        radioDataSet.setLimit(limit);
        radioDataSet.setOffset(offset);

        if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(jsonString)) {
            List<Radio> radios = DeezerJson.parseList(Radio.class, jsonString);
            radioDataSet.setRadios(radios);
            radioDataSet.setTotal(DeezerJson.getTotal(jsonString));
            radioDataSet.setChecksum(DeezerJson.getChecksum(jsonString));
        }

        return radioDataSet;
    }

    /**
     * Same cache flow as getFavoriteTracks, without instance synchronization. A null cache returns
     * an empty ArtistDataSet without a request.
     */
    ArtistDataSet getFavoriteArtists(String accessToken, int index, int limit, DeezerCache dataCache)
            throws DeezerException {
        final String favArtistsRequestUrl = "http://api.deezer.com/2.0/user/me/artists?&index=" + index + "&limit=" + limit;
        ArtistDataSet favArtistsDataSet = new ArtistDataSet();

        if (dataCache != null) {
            DeezerLog.log("sdk.deezer", "getFavoriteArtists: check base url = " + favArtistsRequestUrl);
            String getCheckSum = dataCache.getChecksum(favArtistsRequestUrl);
            DeezerLog.log("sdk.deezer", "getFavoriteArtists: getCheckSum = " + getCheckSum);

            String favArtistsRequestWithCheckSum = favArtistsRequestUrl + "&access_token=" + accessToken;
            if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(getCheckSum)) {
                favArtistsRequestWithCheckSum += "&checksum=" + getCheckSum;
            }

            String favArtistsResponse;
            try {
                favArtistsResponse = executeRequest(favArtistsRequestWithCheckSum, (Bundle) null);
            } catch (DeezerException e) {
                if(e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED
                        || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                    //Data has not been modified (304 from Deezer) or could not be read: use the stored data
                    return (ArtistDataSet) dataCache.getLocallyStoredData(favArtistsRequestUrl,
                            DeezerDataSetType.ARTISTDATASET.ordinal());
                } else {
                    throw e;
                }
            }

            favArtistsDataSet = parseArtistDataSet(favArtistsResponse, index, limit);
            if(favArtistsDataSet != null && favArtistsDataSet.getArtists() != null && favArtistsDataSet.getArtists().size() > 0) {
                DeezerLog.log("sdk.deezer", "getFavoriteArtists: first time ... storeDataLocally CheckSum = " + favArtistsDataSet.getChecksum());
                dataCache.storeDataLocally(favArtistsRequestUrl, favArtistsDataSet.getChecksum(), favArtistsDataSet);
            }
        }
        return favArtistsDataSet;
    }

    /**
     * Same cache flow for favorite radios, keyed by the URL without token or checksum.
     */
    RadioDataSet getFavoriteRadios(String accessToken, int index, int limit, DeezerCache dataCache)
            throws DeezerException {
        final String favRadiosRequestUrl = "http://api.deezer.com/2.0/user/me/radios?&index=" + index + "&limit=" + limit;
        RadioDataSet radioDataSet = new RadioDataSet();

        if(dataCache != null) {
            DeezerLog.log("sdk.deezer", "getFavoriteRadios: check base url = " + favRadiosRequestUrl);
            String getCheckSum = dataCache.getChecksum(favRadiosRequestUrl);
            DeezerLog.log("sdk.deezer", "getFavoriteRadios: getCheckSum = " + getCheckSum);

            String favRadiosRequestWithCheckSum = favRadiosRequestUrl + "&access_token=" + accessToken;
            if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(getCheckSum)) {
                favRadiosRequestWithCheckSum += "&checksum=" + getCheckSum;
            }

            String favRadiosResponse;
            try {
                favRadiosResponse = executeRequest(favRadiosRequestWithCheckSum, (Bundle) null);
            } catch (DeezerException e) {
                if(e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED
                        || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                    //Data has not been modified (304 from Deezer) or could not be read: use the stored data
                    return (RadioDataSet) dataCache.getLocallyStoredData(favRadiosRequestUrl,
                            DeezerDataSetType.RADIODATASET.ordinal());
                } else {
                    throw e;
                }
            }

            // Only a non-empty page is written back to the cache together with its new checksum.
            radioDataSet = parseRadioDataSet(favRadiosResponse, index, limit);
            if(radioDataSet != null && radioDataSet.getRadios() != null && radioDataSet.getRadios().size() > 0) {
                DeezerLog.log("sdk.deezer", "RadioDataSet: first time ... storeDataLocally CheckSum = " + radioDataSet.getChecksum());
                dataCache.storeDataLocally(favRadiosRequestUrl, radioDataSet.getChecksum(), radioDataSet);
            }
        }
        return radioDataSet;
    }

    /**
     * Pages through the user's personal songs; no cache is used.
     */
    TrackDataSet getPersonalSongs(String accessToken, int index, int limit) {
        final String personalSongsRequestUrl = "http://api.deezer.com/2.0/user/me/personal_songs?&index=" + index + "&limit=" + limit +
                "&access_token=" + accessToken;

        String personalSongsResponse = executeRequest(personalSongsRequestUrl, (Bundle) null);
        return parseTrackDataSet(personalSongsResponse, index, limit);
    }

    /**
     * Pages through chart artists for chart 0.
     */
    ArtistDataSet getChartArtists(String accessToken, int index, int limit) {
        final String chartArtistsRequestUrl = "http://api.deezer.com/2.0/chart/0/artists?&index=" + index +
                "&limit=" + limit + "&access_token=" + accessToken;

        String chartArtistsResponse = executeRequest(chartArtistsRequestUrl, (Bundle) null);
        return parseArtistDataSet(chartArtistsResponse, index, limit);
    }

    /**
     * Fetches the profile of the user who owns the token and parses it as a User.
     */
    User getUser(String accessToken) {
        final String userRequestUrl = "http://api.deezer.com/2.0/user/me/?&access_token=" + accessToken;
        String userResponse = executeRequest(userRequestUrl, (Bundle) null);
        return DeezerJson.parseObject(User.class, userResponse);
    }

    /**
     * Artist search; the query is form-encoded and the paging values are echoed on the result.
     */
    ArtistDataSet searchArtists(String accessToken, String userSearchQuery, int index, int limit) {
        final String searchRequest = "http://api.deezer.com/2.0/search/artist/?q=" + urlEncode(userSearchQuery) +
                "&index=" + index + "&limit=" + limit +
                "&access_token=" + accessToken;

        String responseString = executeRequest(searchRequest, (Bundle) null);
        return parseArtistDataSet(responseString, index, limit);
    }

    /**
     * Returns radio categories parsed from the genres list reply.
     */
    List<RadioCategory> getRadioGenres(String accessToken) {
        final String radioGenresRequestUrl = "http://api.deezer.com/2.0/radio/genres?&access_token=" + accessToken;

        String radioGenresResponse = executeRequest(radioGenresRequestUrl, (Bundle) null);
        return DeezerJson.parseList(RadioCategory.class, radioGenresResponse);
    }

    /**
     * readLine drops line terminators, so a multi-line body comes back as one string with its
     * lines joined directly. Closing the reader in finally also closes the underlying stream.
     */
    private String readStream(InputStream in, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader r = new BufferedReader(new InputStreamReader(in, charset));
        try {
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            r.close();
        }
        return sb.toString();
    }

    /**
     * POSTs the track id as the songs form field to the playlist's tracks resource.
     */
    boolean addTrackToPlaylist2(long trackId, long playlistID, String accessToken) {
        Bundle params = new Bundle();
        String contentToAppendPlaylistId = "/tracks?&access_token=";

        params.putString("songs", (trackId + ""));
        params.putString("request_method", "POST");
        params.putString("output", "json");
        String responseString = executeRequest("http://api.deezer.com/2.0/playlist/" + playlistID +
                contentToAppendPlaylistId + accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - addTrackToPlaylist() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * POSTs album_id as a form field to the user's favorite albums.
     */
    boolean addAlbumToFavorites(long albumId, String accessToken) {
        Bundle params = new Bundle();
        String contentToAppend = "?&access_token=";

        params.putString("album_id", String.valueOf(albumId));
        params.putString("output", "json");
        params.putString("request_method", "POST");
        String responseString = executeRequest("http://api.deezer.com/2.0/user/me/albums" + contentToAppend +
                accessToken, params);

        DeezerLog.log("sdk.deezer", " DeezerAPI - addAlbumToFavorite() response : " + responseString);
        return Boolean.parseBoolean(responseString);
    }

    /**
     * Chooses a stream URL format by source type. DEEZER_ARTIST shares the track format, which
     * takes the token and track id. The three radio modes use formats that take the token, radio
     * id and track id in that order. The reply is parsed as a Track, and the encrypted playback
     * URL in it is then decrypted.
     */
    Track getPlaybackTrack2(String accessToken, long trackId, long radioId,
                                   DeezerConfig deezerConfig, DeezerRadioMode deezerRadioMode,
                                   MediaSourceType sourceType) {
        String responseString = null;
        Track currentTrack;
        final String trackStreamUrlFormat;
        final String radioStreamUrlFormat;
        final String artistStreamUrlFormat;
        final String userStreamUrlFormat;

        switch (sourceType) {
            case DEEZER_ARTIST:
            case DEEZER_TRACK:
                trackStreamUrlFormat = deezerConfig.getTrackStreamUrlFormat();

                responseString = executeRequest(String.format(trackStreamUrlFormat, accessToken, trackId),
                        (Bundle) null);
                break;
            case DEEZER_RADIO:
                switch (deezerRadioMode) {
                    case DEFAULT_RADIO:
                        radioStreamUrlFormat = deezerConfig.getRadioStreamUrlFormat();
                        responseString = executeRequest(String.format(radioStreamUrlFormat,
                                accessToken, radioId, trackId), (Bundle) null);
                        break;
                    case ARTIST_RADIO:
                        artistStreamUrlFormat = deezerConfig.getArtistStreamUrlFormat();
                        responseString = executeRequest(String.format(artistStreamUrlFormat,
                                accessToken, radioId, trackId), (Bundle) null);
                        break;
                    case USER_RADIO:
                        userStreamUrlFormat = deezerConfig.getUserStreamUrlFormat();
                        responseString = executeRequest(String.format(userStreamUrlFormat,
                                accessToken, radioId, trackId), (Bundle) null);
                        break;
                }

                break;
        }

        currentTrack = DeezerJson.parseObject(Track.class, responseString);

        try {
            // The encrypted URL arrives as hex text, so 64 hex characters become 32 bytes, which
            // is two 16-byte AES blocks.
            byte[] encryptedTracURL = hexStringToBytes(currentTrack.getEncryptedTrackURL());

            DeezerLog.log("sdk.deezer", " DeezerAPI - Deezer Track URL : "
                    + currentTrack.getEncryptedTrackURL());

            // Decrypt and store the deezer Track URL
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            // The app secret's bytes in the platform default charset are the AES key, so they must
            // be 16, 24 or 32 bytes long, or init fails with InvalidKeyException. With NoPadding,
            // the ciphertext must be a whole number of blocks, and any padding bytes in the
            // plaintext stay in the decrypted string.
            SecretKeySpec SecretKey = new SecretKeySpec((deezerConfig.getAppSecret()).getBytes(), "AES");
            c.init(Cipher.DECRYPT_MODE, SecretKey);
            byte[] decrypted = c.doFinal(encryptedTracURL);
            String decryptedTrackUrlString = new String(decrypted, "UTF-8");
            DeezerLog.log("sdk.deezer", " DeezerAPI - Deezer Track URL : " + decryptedTrackUrlString);
            // Store the decrypted track URL for playback

            currentTrack.setPlaybackURL(new String(decrypted));
        } catch (NoSuchAlgorithmException e) {
            // A crypto or encoding failure is only printed; the track is still returned, without a
            // playback URL set.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        DeezerLog.log("sdk.deezer", " DeezerAPI - getPlaybackTrack() response : " + responseString);
        return currentTrack;
    }

    /**
     * CHARTS, PLAYLIST, ALBUMS and ARTISTS send index and limit. FLOW, RADIO and ARTIST_RADIO do
     * not, though the returned data set still records the given index and limit.
     */
    TrackDataSet getTracksByType(String accessToken, long id, BrowseCategory category, int index, int limit) {
        final String trackRequestUrl;

        switch (category) {
            case FLOW:
                trackRequestUrl = "http://api.deezer.com/2.0/user/me/flow?&access_token=" + accessToken;
                break;
            case RADIO:
                trackRequestUrl = "http://api.deezer.com/2.0/radio/" + id + "/tracks?&access_token=" + accessToken;
                break;
            case CHARTS:
                trackRequestUrl = "http://api.deezer.com/2.0/chart/0/tracks?&index=" + index + "&limit=" + limit +
                        "&access_token=" + accessToken;
                break;
            case PLAYLIST:
                trackRequestUrl = "http://api.deezer.com/2.0/playlist/" + id + "/tracks?&index=" + index + "&limit=" + limit +
                        "&access_token=" + accessToken;
                break;
            case ARTIST_RADIO:
                trackRequestUrl = "http://api.deezer.com/2.0/artist/" + id + "/radio/?&access_token=" + accessToken;
                break;
            case ALBUMS:
                trackRequestUrl = "http://api.deezer.com/2.0/album/" + id + "/tracks?&index=" + index + "&limit=" + limit +
                        "&access_token=" + accessToken;
                break;
            case ARTISTS:
                trackRequestUrl = "http://api.deezer.com/2.0/artist/" + id + "/top?&index=" + index + "&limit=" + limit +
                        "&access_token=" + accessToken;
                break;
            default:
                trackRequestUrl = null;
        }

        String trackResponse = executeRequest(trackRequestUrl, (Bundle) null);
        return parseTrackDataSet(trackResponse, index, limit);
    }

    /**
     * General search, fixed at the first 10 results; the data set records offset 0 and limit 10 to
     * match.
     */
    TrackDataSet search(String accessToken, String userSearchQuery) {
        final String searchRequest = "http://api.deezer.com/2.0/search/?q=" + urlEncode(userSearchQuery) +
                "&limit=10&access_token=" + accessToken;

        String responseString = executeRequest(searchRequest, (Bundle) null);
        return parseTrackDataSet(responseString,0, 10);
    }

    AlbumDataSet getFavoriteAlbums(String accessToken, int index, int limit, DeezerCache dataCache)
            throws DeezerException {
        final String favAlbumsRequestUrl = "http://api.deezer.com/2.0/user/me/albums?&index=" + index + "&limit=" + limit;
        AlbumDataSet favAlbumObject = new AlbumDataSet();

        if (dataCache != null) {
            DeezerLog.log("sdk.deezer", "getFavoriteAlbums: check base url = " + favAlbumsRequestUrl);
            String getCheckSum = dataCache.getChecksum(favAlbumsRequestUrl);
            DeezerLog.log("sdk.deezer", "getFavoriteAlbums: getCheckSum = " + getCheckSum);

            String favAlbumsRequestWithCheckSum = favAlbumsRequestUrl + "&access_token=" + accessToken;
            if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(getCheckSum)) {
                favAlbumsRequestWithCheckSum += "&checksum=" + getCheckSum;
            }

            String favAlbumsResponse;
            try {
                favAlbumsResponse = executeRequest(favAlbumsRequestWithCheckSum, (Bundle) null);
            } catch (DeezerException e) {
                if(e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED
                        || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                    //Data has not been modified (304 from Deezer) or could not be read: use the stored data
                    return (AlbumDataSet) dataCache.getLocallyStoredData(favAlbumsRequestUrl,
                            DeezerDataSetType.ALBUMDATASET.ordinal());
                } else {
                    throw e;
                }
            }

            favAlbumObject = parseAlbumDataSet(favAlbumsResponse, index, limit);
            // parseAlbumDataSet always returns a data set, so only the album list is checked
            // before caching a non-empty page.
            if(favAlbumObject.getAlbums() != null && favAlbumObject.getAlbums().size() > 0) {
                DeezerLog.log("sdk.deezer", "getFavoriteAlbums: first time ... storeDataLocally CheckSum = " + favAlbumObject.getChecksum());
                dataCache.storeDataLocally(favAlbumsRequestUrl, favAlbumObject.getChecksum(), favAlbumObject);
            }
        }
        return favAlbumObject;
    }

    /**
     * Pages through an artist's albums.
     */
    AlbumDataSet getArtistAlbums(String accessToken, long artistId, int index, int limit) {
        final String artistAlbumsRequestUrl = "http://api.deezer.com/2.0/artist/" + artistId + "/albums?&index=" + index +
                "&limit=" + limit + "&access_token=" + accessToken;

        String artistAlbumsResponse = executeRequest(artistAlbumsRequestUrl, (Bundle) null);
        return parseAlbumDataSet(artistAlbumsResponse, index, limit);
    }

    /**
     * Pages through chart albums for chart 0.
     */
    AlbumDataSet getChartAlbums(String accessToken, int index, int limit) {
        final String chartAlbumsRequestUrl = "http://api.deezer.com/2.0/chart/0/albums?&index=" + index +
                "&limit=" + limit + "&access_token=" + accessToken;

        String chartAlbumsResponse = executeRequest(chartAlbumsRequestUrl, (Bundle) null);
        return parseAlbumDataSet(chartAlbumsResponse, index, limit);
    }

    /**
     * Album search; the query is form-encoded and the paging values are echoed on the result.
     */
    AlbumDataSet searchAlbums(String accessToken, String userSearchQuery, int index, int limit) {
        final String searchRequest = "http://api.deezer.com/2.0/search/album/?q=" + urlEncode(userSearchQuery) +
                "&index=" + index + "&limit=" + limit +
                "&access_token=" + accessToken;

        String responseString = executeRequest(searchRequest, (Bundle) null);
        return parseAlbumDataSet(responseString, index, limit);
    }

    /**
     * Fetches one artist by id and parses it as an Artist.
     */
    Artist getArtist(String accessToken, long artistId) {
        final String artistRequestUrl = "http://api.deezer.com/2.0/artist/" + artistId + "?&access_token=" + accessToken;
        String artistResponse = executeRequest(artistRequestUrl, (Bundle) null);
        return DeezerJson.parseObject(Artist.class, artistResponse);
    }

    /**
     * Same cache flow as the other favorites getters, but the cached value is the split
     * FavoritePlaylistDataSet rather than the raw list, stored with the raw reply's checksum. An
     * empty page returns a FavoritePlaylistDataSet with no lists set.
     */
    FavoritePlaylistDataSet getFavoritePlaylists(String accessToken, long userId, int index, int limit,
                                                 DeezerCache dataCache) throws DeezerException {
        final String favPlaylistsRequestUrl = "http://api.deezer.com/2.0/user/me/playlists?&index=" + index + "&limit=" + limit;
        FavoritePlaylistDataSet favPlaylistObject = new FavoritePlaylistDataSet();

        if (dataCache != null) {
            DeezerLog.log("sdk.deezer", "getFavoritePlaylists: check base url = " + favPlaylistsRequestUrl);
            String getCheckSum = dataCache.getChecksum(favPlaylistsRequestUrl);
            DeezerLog.log("sdk.deezer", "getFavoritePlaylists: getCheckSum = " + getCheckSum);

            String favPlaylistsRequestWithCheckSum = favPlaylistsRequestUrl + "&access_token=" + accessToken;
            if(!cz.msebera.android.httpclient.util.TextUtils.isBlank(getCheckSum)) {
                favPlaylistsRequestWithCheckSum += "&checksum=" + getCheckSum;
            }

            String favoritePlaylistResponse;
            try {
                favoritePlaylistResponse = executeRequest(favPlaylistsRequestWithCheckSum, (Bundle) null);
            } catch (DeezerException e) {
                if(e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED
                        || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                    //Data has not been modified (304 from Deezer) or could not be read: use the stored data
                    return (FavoritePlaylistDataSet) dataCache.getLocallyStoredData(favPlaylistsRequestUrl,
                            DeezerDataSetType.FAVORITE_PLAYLIST_DATA_SET.ordinal());
                } else {
                    throw e;
                }
            }

            PlaylistDataSet favPlaylistsDataSet = parsePlaylistDataSet(favoritePlaylistResponse, index, limit);
            favPlaylistObject = new FavoritePlaylistDataSet();
            if(favPlaylistsDataSet.getPlaylists() != null && favPlaylistsDataSet.getPlaylists().size() > 0) {
                // Separate the different types of playlists to the corresponding types
                List<Playlist> myPlaylists = new ArrayList<>();
                List<Playlist> friendsPlaylists = new ArrayList<>();
                for(Playlist playlist : favPlaylistsDataSet.getPlaylists()) {
                    // A loved playlist is kept as the single favorite, so a later loved playlist
                    // replaces an earlier one. Playlists whose creator id equals userId go to
                    // myPlaylists, and all others go to friendsPlaylists.
                    if(playlist.isPlaylistLoved()) {
                        favPlaylistObject.setFavoritePlaylist(playlist);
                    } else if (playlist.getPlaylistCreator().getCreatorId() == userId) {
                        myPlaylists.add(playlist);
                    } else {
                        friendsPlaylists.add(playlist);
                    }
                }

                favPlaylistObject.setFriendsPlaylists(friendsPlaylists);
                favPlaylistObject.setMyPlaylists(myPlaylists);

                DeezerLog.log("sdk.deezer", "getFavoritePlaylists: first time ... storeDataLocally CheckSum = " + favPlaylistsDataSet.getChecksum());
                dataCache.storeDataLocally(favPlaylistsRequestUrl, favPlaylistsDataSet.getChecksum(), favPlaylistObject);
            }
        }

        return favPlaylistObject;
    }

    /**
     * Returns the editorial list parsed from the editorial index reply.
     */
    List<Editorial> getEditorials(String accessToken) {
        final String editorialsRequestUrl = "http://api.deezer.com/2.0/editorial/?&access_token=" + accessToken;

        String editorialsResponse = executeRequest(editorialsRequestUrl, (Bundle) null);
        return DeezerJson.parseList(Editorial.class, editorialsResponse);
    }

}
