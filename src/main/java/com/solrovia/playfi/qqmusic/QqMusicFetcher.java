/*
 * Downloads JSON from music-service URLs and turns each response into plain Java maps and lists
 * whose values are strings. Every parsing method passes its URL to getJSONFromUrl2, which calls
 * fetchResponse to read the body in the charset chosen by getResponseCharset, HTML-unescapes it
 * and parses it, retrying once through fixJsonQuotes when the first parse fails. Each parser
 * treats a "ret" value of 1011 as QQMUSIC_UNAVAILABLE, rethrows QqMusicException unchanged and
 * wraps other exceptions in a QqMusicException, usually INTERNAL_ERROR. No mutable state is
 * shared, so the methods can be called in any order.
 */
package com.solrovia.playfi.qqmusic;

import android.text.TextUtils;


import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class is responsible for parsing data sent from the QQMusic servers.
 *
 */
class QqMusicFetcher {

    /**
     * The class holds no instance fields, so one instance can serve any number of calls;
     * fetchResponse, convertToURL2 and getResponseCharset are static and need no instance at all.
     */
    public QqMusicFetcher() {}

    /**
     * Opens an HTTP/HTTPS connection to the given URL and reads the whole response.
     * Network failures are mapped to a QqMusicException.
     *
     * @param url
     * @return the response from HTTP/HTTPS URLConnection
     */
    static String fetchResponse(URL url) throws QqMusicException {
        try {
            URLConnection conn;

            // The test is a prefix match on the URL text; for https URLs the connection is cast to
            // HttpsURLConnection so the default hostname verifier can be set on it explicitly.
            if (url.toString().startsWith("https")) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                conn = httpsConn;
                httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } else {
                conn = url.openConnection();
            }

            // Both timeouts are 20 000 ms; an expired connect or read surfaces as
            // SocketTimeoutException and is reported as CONNECTION_TIMEOUT below.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);

            /* Do the InputStream operations */
            InputStream response = conn.getInputStream();
            InputStreamReader reader;
            // If the charset name is unsupported, the InputStreamReader constructor throws; the
            // raw stream is closed here because no reader owns it yet, and the rethrown exception
            // reaches the generic catch and becomes INTERNAL_ERROR.
            try {
                String charset = getResponseCharset(conn);

                reader = new InputStreamReader(response, charset);
            } catch (Exception e) {
                response.close();
                throw e;
            }
            StringBuilder buffer = new StringBuilder();
            // Reads in 1024-char chunks until read returns -1; closing the reader in finally also
            // closes the underlying stream, even when a read fails part way through.
            try {
                char[] tmp = new char[1024];
                int len = 0;
                while ((len = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, len);
                }

            } finally {
                reader.close();
            }
            // The whole body is HTML-unescaped before any JSON parsing, so an entity such as
            // &quot; inside a value turns into a bare quote; getJSONFromUrl2 falls back on
            // fixJsonQuotes when that breaks the JSON.
            return StringEscapeUtils.unescapeHtml4(buffer.toString());
        }
        // Connection failed reaching here
        catch (ConnectException ce) {
            // ConnectException is a subtype of SocketException, so Java requires it to be caught
            // before the SocketException clause; a refused connection is reported as
            // CONNECTION_TIMEOUT, not as a host error.
            ce.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        }
        // Unknown host
        catch (UnknownHostException uhe) {

            throw new QqMusicException(QqMusicErrorCode.UNKNOWN_HOST);
        }
        // SSL peer un verified
        catch (SSLPeerUnverifiedException sslpue) {

            throw new QqMusicException(QqMusicErrorCode.SSL_PEER_UNVERIFIED);
        }
        // Connection timeout
        catch (ConnectTimeoutException cte) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        }
        // Read Timeout here
        catch (SocketTimeoutException ste) {

            // SocketTimeoutException covers both timeouts set above; it is not a SocketException,
            // so its position relative to that clause has no effect on which handler runs.
            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        }
        // Socket exception
        catch (SocketException se) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        }
        // SSL protocol failed
        catch (SSLProtocolException ssle) {

            // Socket failures and SSL protocol failures all collapse into CONNECTION_TIMEOUT, so
            // only UNKNOWN_HOST and SSL_PEER_UNVERIFIED let a caller tell a specific network cause
            // apart by code.
            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        }
        catch (Exception e) {
            // Anything not matched above, such as UnsupportedEncodingException from an unknown
            // charset or a ClassCastException in the https branch, becomes INTERNAL_ERROR.
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
        catch (OutOfMemoryError memory_error) {

            // OutOfMemoryError is an Error, not an Exception, so the clause above never sees it; a
            // body too large to buffer is reported here as INTERNAL_ERROR.
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
    }

    static URL convertToURL2(String url) {

        URL u = null;
        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            LibraryLog.logInfo("QQ", "convertToURL() string=" + url + ", decodedURL=" + decodedUrl);
            u = new URL(decodedUrl);
            // getPort() is -1 when the URL names no port, which the URI constructor treats as
            // undefined, so no port is added to the rebuilt URL.
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            u = uri.toURL();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return u;
    }

    /**
     * Escapes every double quote, then restores those next to a brace, comma or colon (including a
     * quote followed by " :"), treating them as JSON delimiters. Traced: {"a":"say "hi""} becomes
     * {"a":"say \"hi\""}, which parses to the value say "hi". Null or empty input is returned
     * unchanged.
     */
    private String fixJsonQuotes(String jsonString) {

        if ((jsonString != null) && (!TextUtils.isEmpty(jsonString))) {
            // Order matters: the blanket escape has to run first so that every later replacement
            // sees only the escaped form \" and can turn the delimiting ones back.
            jsonString = jsonString.replace("\"", "\\\"");
            jsonString = jsonString.replace("{\\\"", "{\"");
            jsonString = jsonString.replace("\\\" :", "\" :");
            jsonString = jsonString.replace(",\\\"", ",\"");
            jsonString = jsonString.replace("\\\"}", "\"}");
            jsonString = jsonString.replace(":\\\"", ":\"");
            jsonString = jsonString.replace("\\\",", "\",");
            jsonString = jsonString.replace("\\\":", "\":");
        }

        return jsonString;
    }

    /**
     * Returns a parsed object or throws, never null: a JSONException from the first parse triggers
     * exactly one retry on the quote-repaired text, and a failure of that retry propagates as
     * JSONException. Fetch failures arrive as QqMusicException and are rethrown unchanged, and a
     * MalformedURLException from new URL reaches the caller directly.
     */
    JSONObject getJSONFromUrl2 (String url) throws QqMusicException, MalformedURLException, JSONException {

        JSONObject jObject = null;
        String json = "";

        LibraryLog.logInfo("QQ", "getJSONFromUrl() url= " + url);
        // convertToURL2 is evaluated only for this log line; the request itself uses the URL
        // string exactly as passed in.
        LibraryLog.logInfo("QQ", "convertToURL( url )= " + convertToURL2(url));
        try {

            json = fetchResponse(new URL(url));
            LibraryLog.logInfo("QQ", "getJSONFromUrl() Response: " + json);

            jObject = new JSONObject(json);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // fetchResponse returns text or throws, so json is empty here only when the server
            // sent an empty body; that case is reported as QQMUSIC_SERVER_NOT_REACHABLE rather
            // than retried.
            if (json.equalsIgnoreCase("")) {
                throw new QqMusicException(QqMusicErrorCode.QQMUSIC_SERVER_NOT_REACHABLE);
            }
            else if ((json == null) || TextUtils.isEmpty(json)) {
                throw new QqMusicException(QqMusicErrorCode.QQMUSIC_INVALID_SERVER_RESPONSE);
            }
            // Only text that already failed once is repaired; a second JSONException here is not
            // caught in this method and goes to the caller, where the parsers turn it into
            // INTERNAL_ERROR.
            String responseString = fixJsonQuotes(json);
            jObject = new JSONObject(responseString);
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        return jObject;
    }

    /**
     * Function to get Searched results from server
     *
     * @param url
     * @return ArrayList whose first element is a map of metaData from the
     * search result and whose second element is a list of hash maps with
     * info about songs in Searched result
     */
    ArrayList<Object> getSearchResult(String url) throws QqMusicException {
        // The result stays empty when url is null or the response has no "list" key; otherwise it
        // is [metaData, songs] in that order, so callers read counts at index 0 and song maps at
        // index 1.
        ArrayList<Object> searchResults = new ArrayList<>();
        ArrayList<HashMap<String, Object>> StringList = new ArrayList<>();
        HashMap<String, String> metaData = new HashMap<>();
        JSONObject json = null;

        try {
            if (url != null) {

                json = getJSONFromUrl2(url);
            }

            if (json != null) {
                // optString yields an empty string when "ret" is absent, so a missing code is
                // handled like success; only the text 1011 maps to QQMUSIC_UNAVAILABLE.
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {

                        if (json.has("list")) {
                            JSONArray dataArray = json.getJSONArray("list");

                            LibraryLog.logInfo("QQ", "array list from Json Parser " + dataArray);

                            // total_num and cur_num are required once "list" exists: if either is
                            // missing, getString throws a JSONException, which the outer catch
                            // turns into INTERNAL_ERROR.
                            String totalNum = json.getString("total_num").intern();
                            LibraryLog.logInfo("QQ", "Total number of songs in Searched result From Json Parser " + totalNum);

                            metaData.put("total_num", totalNum);
                            metaData.put("cur_num", json.getString("cur_num").intern());

                            if (dataArray != null) {

                                for (int i = 0; i < dataArray.length(); i++) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    JSONObject c = dataArray.getJSONObject(i);

                                    LibraryLog.logInfo("QQ", "Search Result Array Item " + c);

                                    String data = c.getString("data").intern();

                                    // The data string is unescaped a second time, on top of the
                                    // whole-body unescape in fetchResponse, so a doubly encoded
                                    // entity such as &amp;amp; ends up as a single "&".
                                    data = StringEscapeUtils.unescapeHtml4(data);

                                    // metaData keeps one "data" entry that each iteration
                                    // overwrites, so after the loop it holds the data string of
                                    // the last item, or no "data" key when the list is empty.
                                    metaData.put("data", data);
                                    LibraryLog.logInfo("QQ", "Search results of Songs From Json Parser " + data);

                                    /* Fields: song_id|song_name|singer_id|singer_name|album_id|album_name|song_play_time */
                                    String split[] = data.split("[|]");
                                    // An item needs at least seven pipe-separated fields, and any
                                    // extra fields are ignored. String.split drops trailing empty
                                    // strings, so "1|a|2|b|3|c|" yields six parts and the item is
                                    // skipped, while "1|a|2|b|3|c|240" is kept.
                                    if (split.length >= 7) {


                                        map.put("song_id", split[0]);
                                        map.put("song_name", split[1]);
                                        map.put("singer_id", split[2]);
                                        map.put("singer_name", split[3]);
                                        map.put("album_id", split[4]);
                                        map.put("album_name", split[5]);
                                        map.put("song_play_time", split[6]);

                                        LibraryLog.logInfo("QQ", "Search Results Songs Info Content " + map.get("song_id").toString() + "  " +
                                                map.get("song_name").toString() + map.get("singer_id") + map.get("singer_name") +
                                                map.get("album_id") + map.get("album_name") + map.get("album_pic") + "  " + map.get("song_play_time").toString());

                                        StringList.add(map);
                                    } else {
                                        LibraryLog.logInfo("QQ", "Jsonparser :  One Item skiped " + split);
                                    }
                                }

                            }
                            // The pair is added outside the loop, so a "list" of length zero still
                            // gives [metaData, []] rather than an empty result.
                            searchResults.add(metaData);
                            searchResults.add(StringList);
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            // QqMusicException is rethrown as is, so codes set by the fetch layer, such as
            // UNKNOWN_HOST, are not replaced by the INTERNAL_ERROR wrapper below.
            throw qqMusicException;
        }

        catch (Exception e) {
            e.printStackTrace();
            // Any JSONException, including a field missing from a single item, fails the whole
            // call; no partial result is returned.
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }

        return searchResults;

    }

    /**
     * Function to get SingerInfo
     *
     * @param url
     * @return ArrayList whose first element is a map of metaData from the
     * Singer Info and whose second element is a list of hash maps with
     * info about the singers
     */

    ArrayList<Object> getSingerInfo(String url) throws QqMusicException {
        // Returns [metaDataMap, singers] only when "singer_list" is present; singer_num is
        // optional, so metaDataMap may be empty, and without singer_list the result stays empty
        // even if singer_num was read.
        ArrayList<Object> singerInfoList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> singerList = new ArrayList<>();
        JSONObject json = null;
        try {
            if (url != null) {
                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {
                        HashMap<String, String> metaDataMap = new HashMap<>();
                        if (json.has("singer_num")) {
                            metaDataMap.put("singer_num", json.getString("singer_num").intern());
                        }
                        if (json.has("singer_list")) {
                            JSONArray dataArray = json.getJSONArray("singer_list");
                            if (dataArray != null) {

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject c = dataArray.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<>();
                                    // All three keys are required for every singer; one missing
                                    // value aborts the whole call with INTERNAL_ERROR.
                                    map.put("singer_index", c.getString("singer_index").intern());
                                    map.put("singer_id", c.getString("singer_id").intern());
                                    map.put("singer_name", c.getString("singer_name").intern());
                                    LibraryLog.logInfo("QQ", "getSingerInfo: Artist Info Content index=" + (map.get("singer_index").toString()).intern() + "  " + (map.get("singer_id").toString()).intern() + ", SingerName  " + (map.get("singer_name").toString()).intern());
                                    singerList.add(map);
                                }
                                singerInfoList.add(metaDataMap);
                                singerInfoList.add(singerList);
                            }
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
        return singerInfoList;
    }

    /**
     * Function to get the songs of a singer
     *
     * @param url
     * @return ArrayList whose first element is a map with the singer's data
     * and whose second element is a list of hash maps with info about the songs
     */
    ArrayList<Object> getSingerSongsInfo(String url) throws QqMusicException {
        // The result is [singData, songs]; it stays empty when url is null or when "data" is
        // absent or JSON null.
        ArrayList<Object> singerSongsInfoList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> StringList = new ArrayList<>();
        JSONObject json = null;
        try {

            HashMap<String, String> singData = new HashMap<>();

            if (url != null) {

                json = getJSONFromUrl2(url);

            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);

                    } else {

                        if (json.has("data")) {
                            // The isNull guard is needed because getJSONArray throws on a JSON
                            // null; with it, "data": null yields an empty result instead of
                            // INTERNAL_ERROR.
                            if (!json.isNull("data")) {
                                JSONArray dataArray = json.getJSONArray("data");
                                // singer_pic, song_sum and singer_name are required at the top
                                // level whenever "data" holds an array, even an empty one.
                                String singerPic = json.getString("singer_pic").intern();
                                String songSum = json.getString("song_sum").intern();
                                String singerName = json.getString("singer_name").intern();
                                singData.put("singer_pic", singerPic);
                                singData.put("song_sum", songSum);
                                singData.put("singer_name", singerName);
                                if (dataArray != null) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        JSONObject c = dataArray.getJSONObject(i);

                                        String songId = c.getString("song_id").intern();
                                        String songName = c.getString("song_name").intern();
                                        String singSongPlayTime = c.getString("song_play_time").intern();


                                        map.put("song_id", songId);
                                        map.put("song_name", songName);
                                        map.put("song_play_time", singSongPlayTime);


                                        // disk_name and disk_id are optional and are stored under
                                        // album_name and album_id, the same keys that
                                        // getSearchResult and getStationSongs fill; a song without
                                        // them simply lacks those entries.
                                        if (c.has("disk_name")) {
                                            map.put("album_name", c.getString("disk_name").intern());
                                        }
                                        if (c.has("disk_id")) {
                                            map.put("album_id", c.getString("disk_id").intern());
                                        }
                                        LibraryLog.logInfo("QQ", "getSingerSongsInfo: " + "Artists Info Content " + "SongId=" + (map.get("song_id").toString()).intern() + ", " + "SongName " + (map.get("song_name").toString()).intern() + ",  " + "playTime=" + (map.get("song_play_time").toString()).intern() + ", " + "AlbumName=" + map.get("album_name") + ", " + "AlbumPic=" + map.get("album_pic"));

                                        StringList.add(map);
                                    }
                                    singerSongsInfoList.add(singData);
                                    singerSongsInfoList.add(StringList);
                                }

                            }
                        }
                    }
                }
            }
        } catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        } catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
        return singerSongsInfoList;
    }

    /**
     * Function to get SearchAuto Complete Hints from server
     *
     * @param url
     * @return ArrayList which contains a list of hash maps with info
     * about the hints in search auto complete
     */
    protected ArrayList<HashMap<String, Object>> getSearchHints(String url) throws QqMusicException {

        // Returns a flat list of single-key maps, one per hint, each holding its "w" string, with
        // no metadata element; it is empty when url is null or "item" is absent or JSON null.
        ArrayList<HashMap<String, Object>> StringList = new ArrayList<>();

        JSONObject json = null;

        try {
            if (url != null) {
                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {
                        if (json.has("item")) {
                            if (!json.isNull("item")) {
                                JSONArray dataArray = json.getJSONArray("item");

                                if (dataArray != null) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        JSONObject c = dataArray.getJSONObject(i);

                                        // Every hint object must carry "w"; one missing value
                                        // fails the call with INTERNAL_ERROR and drops the hints
                                        // already collected.
                                        map.put("w", c.getString("w").intern());
                                        StringList.add(map);

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
        return StringList;
    }

    /**
     * Function to get one songs Info
     *
     * @param url
     * @return HashMap containing songInfo from the given mediaId
     */
    protected HashMap<String, String> getSongInfo(String url) throws QqMusicException {
        JSONObject json;
        HashMap<String, String> song = new HashMap<>();
        try {
            if (false) {
                throw (ConnectException) null;
            }
            if (false) {
                throw (UnknownHostException) null;
            }
            if (false) {
                throw (SSLPeerUnverifiedException) null;
            }
            if (false) {
                throw (ConnectTimeoutException) null;
            }
            if (false) {
                throw (SocketTimeoutException) null;
            }
            if (false) {
                throw (SSLProtocolException) null;
            }
            // url gets no null check here; a null url makes new URL throw MalformedURLException
            // inside getJSONFromUrl2, and the generic catch below reports it as INTERNAL_ERROR.
            json = getJSONFromUrl2(url);
            // Here "ret" is read with getInt, so unlike the other parsers a missing or non-numeric
            // code throws, and the call ends as INTERNAL_ERROR.
            int retCode = json.getInt("ret");
            if(String.valueOf(retCode).equalsIgnoreCase("1011")) {
                throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
            }
            // Fields are filled only when ret is 0; any other code apart from 1011 returns an
            // empty map without an error, so callers must check for an empty result.
            if (json != null && retCode == 0) {
                song.put("song_id", json.getString("song_id").intern());
                song.put("song_name", json.getString("song_name").intern());
                song.put("song_play_time", json.getString("song_play_time").intern());
                song.put("singer_name", json.getString("singer_name").intern());
                song.put("song_play_url_ws", json.getString("song_play_url_ws").intern());
                song.put("singer_id", json.getString("singer_id").intern());
                song.put("album_id", json.getString("album_id").intern());
                song.put("album_name", json.getString("album_name").intern());
                String albumUrl = json.getString("album_pic").intern();
                LibraryLog.logInfo("QQ", "Album Pic " + albumUrl);
                song.put("album_pic", albumUrl);

                if (json.has("myhot")) {
                    if (!json.isNull("myhot")) {
                        // myhot becomes "false" only for the exact text "0"; any other value, such
                        // as "1" or "2", becomes "true".
                        song.put("myhot", json.getString("myhot").equals("0") ? "false" : "true");
                    }
                }
            }
            return song;

        } catch (ConnectException ce) {
            ce.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        } catch (UnknownHostException uhe) {

            throw new QqMusicException(QqMusicErrorCode.UNKNOWN_HOST);
        } catch (SSLPeerUnverifiedException sslpue) {

            throw new QqMusicException(QqMusicErrorCode.SSL_PEER_UNVERIFIED);
        } catch (ConnectTimeoutException cte) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        } catch (SocketTimeoutException ste) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        } catch (SocketException se) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        } catch (SSLProtocolException sslpe) {

            throw new QqMusicException(QqMusicErrorCode.CONNECTION_TIMEOUT);
        } catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Function to get Recommended Segment results from server
     *
     * @param url
     * @return ArrayList whose first element is a map of metaData from the
     * Recommended Segment and whose second element is a list of hash maps
     * with info about songs in Recommended Segment List
     */
    ArrayList<Object> getRecommendedSongs(String url) throws QqMusicException {
        // Returns [songData, songs] when "song_list" exists; song_sum and song_num are copied only
        // when present and not JSON null, so songData may be empty.
        ArrayList<Object> songList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> StringList = new ArrayList<>();
        JSONObject json = null;

        try {

            HashMap<String, String> songData = new HashMap<>();
            if (url != null) {
                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {

                        if (json.has("song_list")) {
                            JSONArray dataArray = json.getJSONArray("song_list");

                            if (json.has("song_sum")) {
                                if (!json.isNull("song_sum")) {
                                    songData.put("song_sum", json.getString("song_sum").intern());

                                }

                            }
                            if (json.has("song_num")) {
                                if (!json.isNull("song_num")) {
                                    songData.put("song_num", json.getString("song_num").intern());
                                }
                            }
                            if (dataArray != null) {

                                for (int i = 0; i < dataArray.length(); i++) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    JSONObject c = dataArray.getJSONObject(i);

                                    // Each song must carry all five fields read here; the first
                                    // song missing one aborts the call with INTERNAL_ERROR and the
                                    // songs gathered so far are discarded.
                                    String songId = c.getString("song_id").intern();
                                    String songName = c.getString("song_name").intern();
                                    String singerName = c.getString("singer_name").intern();
                                    String songPlayTime = c.getString("song_play_time").intern();
                                    String albumName = c.getString("album_name").intern();

                                    map.put("song_id", songId);
                                    map.put("singer_name", singerName);
                                    map.put("song_name", songName);
                                    map.put("song_play_time", songPlayTime);
                                    map.put("album_name", albumName);
                                    LibraryLog.logInfo("Recommended Songs Info Content", map.get("song_id").toString() + "  " + map.get("singer_name") + map.get("song_name").toString() + "  " + map.get("song_play_time").toString() + map.get("album_name") + map.get("album_pic"));

                                    StringList.add(map);
                                }
                                songList.add(songData);
                                songList.add(StringList);
                            }

                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }

        return songList;
    }

    /**
     * Function to get Station List from server
     *
     * @param url
     * @return ArrayList which contains a list of hash maps with info
     * about the stations in StationList
     */
    public ArrayList<HashMap<String, Object>> getStationList(String url) throws QqMusicException {
        // Returns a flat list of station maps from the "data" array with no count metadata; a
        // response without "data" gives an empty list.
        ArrayList<HashMap<String, Object>> songList = new ArrayList<>();
        JSONObject json = null;

        try {
            if (url != null) {

                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {
                        // Unlike getStationSongs there is no isNull guard here, so "data": null
                        // makes getJSONArray throw and the call ends with INTERNAL_ERROR.
                        if (json.has("data")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            if (dataArray != null) {

                                for (int i = 0; i < dataArray.length(); i++) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    JSONObject c = dataArray.getJSONObject(i);

                                    // dir_id, dir_name, dir_pic and song_num are all required for
                                    // every station.
                                    map.put("dir_id", c.getString("dir_id").intern());
                                    map.put("dir_name", c.getString("dir_name").intern());
                                    map.put("dir_pic", c.getString("dir_pic").intern());
                                    map.put("song_num", c.getString("song_num").intern());
                                    LibraryLog.logInfo("QQ", "Station List Info Content: " + map.get("dir_id").toString() + "  " + map.get("dir_name") + map.get("dir_pic").toString() + "  " + map.get("song_num").toString());

                                    songList.add(map);
                                }

                            }
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }

        return songList;
    }

    /**
     * Function to get the songs of a station
     *
     * @param url
     * @return ArrayList whose first element is a map with the station's data
     * and whose second element is a list of hash maps with info about the songs
     * @throws QqMusicException
     */
    ArrayList<Object> getStationSongs(String url) throws QqMusicException {
        // The result is [stationData, songs], where stationData holds the top-level dir_id and
        // song_num; it stays empty when url is null or "data" is absent or JSON null.
        ArrayList<Object> songList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> StringList = new ArrayList<>();
        JSONObject json = null;

        try {
            HashMap<String, String> stationData = new HashMap<>();

            if (url != null) {

                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {

                        if (json.has("data")) {
                            if (!json.isNull("data")) {
                                JSONArray dataArray = json.getJSONArray("data");


                                // dir_id and song_num are read from the response object, not from
                                // each song, and both are required whenever "data" is a non-null
                                // array.
                                String dirId = json.getString("dir_id").intern();

                                String songNum = json.getString("song_num").intern();

                                stationData.put("dir_id", dirId);
                                stationData.put("song_num", songNum);
                                if (dataArray != null) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        JSONObject c = dataArray.getJSONObject(i);

                                        String songId = c.getString("song_id").intern();
                                        String songName = c.getString("song_name").intern();
                                        String singerId = c.getString("singer_id").intern();
                                        String singerName = c.getString("singer_name").intern();
                                        String albumId = c.getString("album_id").intern();
                                        String albumName = c.getString("album_name").intern();
                                        String songPlayTime = c.getString("song_play_time").intern();


                                        map.put("song_id", songId);
                                        map.put("song_name", songName);
                                        map.put("singer_id", singerId);
                                        map.put("singer_name", singerName);
                                        map.put("album_id", albumId);
                                        map.put("album_name", albumName);
                                        map.put("song_play_time", songPlayTime);

                                        // myhot is optional per song and is converted as in
                                        // getSongInfo: only "0" gives "false", any other present
                                        // value gives "true".
                                        if (c.has("myhot")) {
                                            if (!c.isNull("myhot")) {
                                                map.put("myhot", c.getString("myhot").equals("0") ? "false" : "true");
                                            }
                                        }

                                        LibraryLog.logInfo("QQ", "Station SongList Info Content: " + map.get("song_id").toString() + "  " + map.get("song_name").toString() + "  " + map.get("song_play_time").toString() + map.get("album_name") + map.get("album_pic"));

                                        StringList.add(map);

                                    }
                                    songList.add(stationData);
                                    songList.add(StringList);
                                }

                            }
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }
        return songList;
    }



    /**
     * Fallback that getResponseCharset returns when Content-Type is missing, names no charset, or
     * names an empty one.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /* extract charset part from Content-Type: text/html; charset=UTF-8 */
    private static String getResponseCharset(URLConnection con) {
        String charset = null;

        // The charset name is not validated here; an unknown name only fails later, when
        // fetchResponse builds the InputStreamReader.
        if (con == null) {
            throw new IllegalArgumentException("URLConnection should not be null");
        }

        // Fields are split on semicolons and trimmed, and the parameter name is matched
        // case-insensitively, so "Charset=utf-8" is found; when several charset parameters appear,
        // the loop does not stop and the last one wins.
        String contentType = con.getContentType();
        String[] fields = contentType == null ? new String[0] : contentType.split(";");

        for (String field : fields) {
            field = field.trim();
            if (field.toLowerCase().startsWith("charset=")) {
                // The value is used as sent, except that a quoted value such as "UTF-8" has its
                // surrounding quotes removed.
                charset = field.substring("charset=".length());
                if (charset.length() >= 2 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
            }
        }

        // A bare quote pair, as in charset="", is stripped to an empty string and so also falls
        // back to UTF-8, as does a plain "text/html" with no parameter.
        charset = (charset == null || "".equals(charset) ? DEFAULT_CHARSET : charset);

        return charset;
    }

    public HashMap<String, String> parseStatus(String url) throws QqMusicException {
        // Returns a map holding the response's "ret" and "msg" strings, or an empty map when url
        // is null; a 1011 code throws QQMUSIC_UNAVAILABLE instead of being returned.
        HashMap<String, String> returnData = new HashMap<>();

        JSONObject json = null;

        try {
            if (url != null) {
                json = getJSONFromUrl2(url);
            }
            if (json != null) {
                String ret = json.optString("ret").toString();
                if (ret != null) {
                    LibraryLog.logDebug("QQ", " Return Value ======== " + ret);
                    if (ret.equalsIgnoreCase("1011")) {
                        throw new QqMusicException(QqMusicErrorCode.QQMUSIC_UNAVAILABLE);
                    } else {
                        if (json != null) {
                            // Unlike the optString check above, getString requires both "ret" and
                            // "msg" to be present, so a response lacking either ends as
                            // INTERNAL_ERROR.
                            String retValue = json.getString("ret").intern();
                            String errorMsg = json.getString("msg").intern();
                            returnData.put("ret", retValue);
                            returnData.put("msg", errorMsg);
                        }
                    }
                }
            }
        }
        catch (QqMusicException qqMusicException) {
            qqMusicException.printStackTrace();
            throw qqMusicException;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new QqMusicException(QqMusicErrorCode.INTERNAL_ERROR);
        }

        return returnData;
    }
}
